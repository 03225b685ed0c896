package com.mia.studio.common.ui.jface.internal.navigator.viewer;

import com.mia.studio.common.core.artefact.utils.IArtefactUtils;
import com.mia.studio.common.ui.jface.internal.navigator.model.ArtefactFileNode;
import com.mia.studio.common.ui.jface.internal.navigator.model.Node;
import com.mia.studio.common.ui.jface.internal.navigator.model.NodeContainer;
import com.mia.studio.common.ui.jface.internal.utils.ImageUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.graphics.Image;

/**
 * Stateful text / graphics state flyweight for loading place holders
 */
public class LoadingNode {
	private final static Image IMAGE1;
	private final static Image IMAGE2;

	private final static String TEXT;
	private final static String TEXT1;
	private final static String TEXT2;
	private final static String TEXT3;

	/**
	 * Both collections are only touched while holding the LoadingNode.class lock.
	 */
	private final static Set<Node> LOADING_FILES;
	private final static Map<Node, LoadingNode> PLACE_HOLDERS;

	private final NodeContainer fElement;

	// Since we're doing animation
	// associate this instance with
	// a state variable
	private int fCount = 0;
	private boolean fDisposed = false;

	/**
	 * Creates a placeholder node
	 * 
	 * @param container
	 *            The container
	 * @return The created node
	 */
	public static LoadingNode createPlaceHolder(NodeContainer container) {
		LoadingNode result = null;

		// One placeholder per container: the same instance is returned until it is disposed.
		synchronized (LoadingNode.class) {
			result = PLACE_HOLDERS.get(container);

			if (result == null) {
				result = new LoadingNode(container);
				PLACE_HOLDERS.put(container, result);
			}
		}

		return result;
	}

	/**
	 * Default constructor
	 * 
	 * @param model
	 *            The loading element
	 */
	public LoadingNode(NodeContainer model) {
		super();
		fElement = model;
	}

	/**
	 * Returns the label
	 * 
	 * @return The label
	 */
	public String getText() {
		String ret;

		// Cycles four labels, e.g. counts 0..3 give "Loading", "Loading.", "Loading..",
		// "Loading..." and 4 starts over.
		switch (fCount % 4) {
		case 0:
			ret = TEXT;
			break;
		case 1:
			ret = TEXT1;
			break;
		case 2:
			ret = TEXT2;
			break;
		default:
			ret = TEXT3;
		}

		return ret;
	}

	/**
	 * Returns the loading element
	 * 
	 * @return The loading element
	 */
	public NodeContainer getLoadingElement() {
		return fElement;
	}

	/**
	 * Resolves the node to a workspace file or CMS node, as required
	 * 
	 * @return The tree node
	 */
	public Object getTreeNode() {
		Object result = null;

		if (fElement instanceof ArtefactFileNode) {
			IFile file = IArtefactUtils.INSTANCE
					.getWorkspaceFile(((ArtefactFileNode) fElement)
							.getArtefact());
			// Falls back to the model node when the artefact has no workspace file.
			result = (file == null) ? fElement : file;
		} else {
			result = fElement;
		}

		return result;
	}

	/**
	 * Stateful image provider
	 * 
	 * @return The image
	 */
	public Image getImage() {
		Image result;

		// Post-increment alternates the image on each call and also advances the text, e.g. after
		// three calls fCount is 3 and the text is "Loading...".
		if (fCount++ % 2 == 0) {
			result = IMAGE1;
		} else {
			result = IMAGE2;
		}

		return result;
	}

	/**
	 * Indicates whether this placeholder has been marked as disposed.
	 * 
	 * @return A boolean value indicating the state
	 */
	public boolean isDisposed() {
		return fDisposed;
	}

	/**
	 * Disposes this place holder
	 */
	public void dispose() {
		synchronized (LoadingNode.class) {
			// Removing both entries lets the container be loaded again and get a fresh
			// placeholder.
			fDisposed = true;
			PLACE_HOLDERS.remove(fElement);
			LOADING_FILES.remove(fElement);
		}
	}

	static {
		LOADING_FILES = new HashSet<Node>();
		PLACE_HOLDERS = new HashMap<Node, LoadingNode>();
		IMAGE1 = ImageUtils.getImage("com.mia.studio.common.ui.jface",
				"icons/eview16/loading1.gif");
		IMAGE2 = ImageUtils.getImage("com.mia.studio.common.ui.jface",
				"icons/eview16/loading2.gif");
		TEXT = "Loading";
		TEXT1 = TEXT + ".";
		TEXT2 = TEXT + "..";
		TEXT3 = TEXT + "...";
	}

	/**
	 * Attempts to lock the supplied element for loading
	 * 
	 * @param element
	 *            The element to lock
	 * @return A boolean value indicating whether the element was unlocked for
	 *         use.
	 */
	public static boolean canBeginLoading(NodeContainer element) {
		boolean result = false;

		synchronized (LoadingNode.class) {
			// Test and add happen under one lock, so only one caller wins per element until its
			// placeholder is disposed.
			if (!LOADING_FILES.contains(element)) {
				LOADING_FILES.add(element);
				result = true;
			}
		}

		return result;
	}

	/**
	 * Indicates whether this element is currently being loaded
	 * 
	 * @param element
	 *            The element to query
	 * @return A boolean value
	 */
	public static boolean isBeingLoaded(Node element) {
		boolean result = false;

		synchronized (LoadingNode.class) {
			result = LOADING_FILES.contains(element);
		}

		return result;
	}
}
