package com.mia.itmf.modelmanager.core;

import com.mia.itmf.modelmanager.core.internal.ModelManager;

/**
 * Gives the model manager.
 */
public interface IModelManagerFactory {

	/** The factory of the model manager shared by the workbench */
	IModelManagerFactory DEFAULT = new IModelManagerFactory() {

		private IModelManager manager;

		// Synchronized so that concurrent first calls share one manager: only one ModelManager is
		// ever created.
		@Override
		public synchronized IModelManager getOrCreateModelManager() {
			if (manager == null) {
				manager = new ModelManager();
			}
			return manager;
		}
	};

	/**
	 * @return the model manager, created on first call
	 */
	IModelManager getOrCreateModelManager();
}
