/*
 * Contract for the launch group that picks the input model. It covers the metamodel name, a
 * resource format and a model URI that are both deprecated, and the accessible formats with a
 * lookup by name. It also holds a URI chosen through the model manager and a flag saying whether
 * that model manager selection is used.
 */
package com.mia.studio.generation.ui.jface.internal.launch.api;

import com.mia.metamodel.MiaResourceFactory;
import com.mia.studio.common.ui.jface.internal.launch.ILaunchInfoGroup;

import java.util.List;

@SuppressWarnings({ "nls", "unused" })
public interface IModelInfoGroup extends ILaunchInfoGroup {
	public String getMetamodelName();
	public void setMetamodel(String metamodel);
	@Deprecated
	public MiaResourceFactory getFormat();
	@Deprecated
	public void setFormat(MiaResourceFactory format);
	@Deprecated
	public String getModelURI();
	@Deprecated
	public void setModelURI(String modelURI);
	public List<MiaResourceFactory> getAccessibleFormats();
	public MiaResourceFactory getAccessibleFormat(String name);
	public String getModelManagerSelectedURI();
	public void setModelManagerSelectedURI(String accessibleModelURIs);
	public boolean selectionWithModelManager();
	public void setSelectionWithModelManager(boolean selectFromInputModelManager);
}
