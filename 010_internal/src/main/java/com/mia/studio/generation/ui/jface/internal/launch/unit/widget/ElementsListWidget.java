package com.mia.studio.generation.ui.jface.internal.launch.unit.widget;

import com.mia.studio.common.ui.jface.internal.utils.ImageUtils;
import com.mia.studio.generation.ui.jface.internal.utils.GenerationImageUtils;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.ImageHyperlink;

/**
 *  Widget of StructuredViewer with buttons for element modifications like add/remove element or set order of elements.
 *
 */
public class ElementsListWidget extends Composite {
	private TableViewer viewer;
	private ImageHyperlink addLink, removeLink, upLink, downLink;
	/** Enum for hypertext link identifier */
	private enum LinkAction { Add, Remove, ElementUp, ElementDown };

	/** Router of all hyperlink event to specific method.*/
	private class LinkActionDispatcher implements IHyperlinkListener {
		public LinkActionDispatcher() {
			super();
			// empty 
		}
		/**
		 * @see org.eclipse.ui.forms.events.IHyperlinkListener#linkEntered(org.eclipse.ui.forms.events.HyperlinkEvent)
		 */
		public void linkEntered(HyperlinkEvent evt) {
			// empty 
		}
		/**
		 * @see org.eclipse.ui.forms.events.IHyperlinkListener#linkExited(org.eclipse.ui.forms.events.HyperlinkEvent)
		 */
		public void linkExited(HyperlinkEvent evt) {
			// empty 
		}
		/**
		 * @see org.eclipse.ui.forms.events.IHyperlinkListener#linkActivated(org.eclipse.ui.forms.events.HyperlinkEvent)
		 */
		public void linkActivated(HyperlinkEvent evt) {
			// Any other href value, including null, is ignored, so a link only triggers an action
			// if its href was set to one of the LinkAction constants.
			if ( evt.getHref() instanceof LinkAction ) {
				switch ( (LinkAction)evt.getHref() ) {
				case Add :
					actionAdd();
					break;
				case Remove :
					actionRemove();
					break;
				case ElementUp :
					actionElementUp();
					break;
				case ElementDown :
					actionElementDown();
					break;
				default :
					break;
				}
			}
		}
	}

	/**
	 * Initialize ElementsListWidget instance
	 * 
	 * @param container Parent composite in which widget will be create.
	 * @param contentProvider Provider of all element for viewer of this wisget.
	 * @param labelProvider Provider of labels and images for element in viewer of this wisget.
	 */
	public ElementsListWidget(Composite container
			, IStructuredContentProvider contentProvider
			, ILabelProvider labelProvider){
		super(container, SWT.NONE);
		init(contentProvider, labelProvider);
	}
	/**
	 * Creates all child swt control in this widget.
	 * 
	 * @param contentProvider Provider of all element for viewer of this wisget.
	 * @param labelProvider Provider of labels and images for element in viewer of this wisget.
	 */
	private void init(IStructuredContentProvider contentProvider, ILabelProvider labelProvider) {
		
		// Two columns: the table on the left and the column of links on the right; children must
		// be created in that order.
		GridLayout layout = new GridLayout(2, false);
		setLayout(layout);

		// The viewer is created before the links so it takes the first grid cell and gets the
		// extra space.
		createViewer(contentProvider, labelProvider);
		createButtons();
	}

	/**
	 * Create control of viewer in contain
	 * 
	 * @param contentProvider Provider of all element for viewer of this wisget.
	 * @param labelProvider Provider of labels and images for element in viewer of this wisget.
	 */
	private void createViewer(IStructuredContentProvider contentProvider, ILabelProvider labelProvider) {
		Composite tableContainer = new Composite(this, SWT.NONE);
		// The table container grabs the extra space in both directions, so it grows when the
		// widget is resized.
		tableContainer.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		tableContainer.setLayout(new FillLayout());
		
		// SWT.MULTI allows several rows to be selected at once, so the actions may need to work on
		// more than one element.
		viewer = new TableViewer(tableContainer, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		viewer.setContentProvider(contentProvider);
		viewer.setLabelProvider(labelProvider);
	}

	/**
	 * Create all links of this widget
	 */
	private void createButtons() {
		// One dispatcher is shared by all four links; it tells them apart by their href.
		IHyperlinkListener hyperlinkListener = new LinkActionDispatcher();
		Image image = null;
		Image hoverImage = null;
		
		Composite buttons = new Composite(this, SWT.NONE);
		buttons.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, true));
		GridLayout buttonsLayout = new GridLayout(1, false);
		buttonsLayout.marginHeight = 0;
		buttons.setLayout(buttonsLayout);

		GridData btnData = new GridData(SWT.CENTER, SWT.TOP, false, false);
		btnData.widthHint = 60;
		// This replaces the GridData set a few lines above, so the links column is centered and 60
		// pixels wide and does not grab vertical space.
		buttons.setLayoutData(btnData);

		// add
		image = GenerationImageUtils.getImage("icons/full/etool16/add.gif");
		hoverImage = ImageUtils.getHoverImage(image);
		addLink = createImageHyperlink(buttons, "Add...", image, hoverImage, LinkAction.Add, hyperlinkListener);
		// remove
		image = GenerationImageUtils.getImage("icons/full/etool16/delete_obj.gif");
		hoverImage = ImageUtils.getHoverImage(image);
		removeLink = createImageHyperlink(buttons, "Remove", image, hoverImage, LinkAction.Remove, hyperlinkListener);
		// up
		image = GenerationImageUtils.getImage("icons/full/etool16/arrow_up.gif");
		hoverImage = ImageUtils.getHoverImage(image);
		upLink = createImageHyperlink(buttons, "Move Up", image, hoverImage, LinkAction.ElementUp, hyperlinkListener);
		// down
		image = GenerationImageUtils.getImage("icons/full/etool16/arrow_down.gif");
		hoverImage = ImageUtils.getHoverImage(image);
		downLink = createImageHyperlink(buttons, "Move Down", image, hoverImage, LinkAction.ElementDown, hyperlinkListener);
	}

	/**
	 * Create ImageHyperlink with specific value and hyperlinkListener
	 * 
	 * @param container Parent of link
	 * @param label Text on link
	 * @param image Image for link
	 * @param hoverImage Image of link on hover event
	 * @param href Identifier of this link use in hyperlinkListener for dispatch specific event.
	 * @param hyperlinkListener HyperlinkListener which can for example dispatch mouse event to someone
	 * @return New ImageHyperlink with setting values
	 */
	private static ImageHyperlink createImageHyperlink(Composite container, String label, Image image, Image hoverImage, LinkAction href, IHyperlinkListener hyperlinkListener) {
		ImageHyperlink link = new ImageHyperlink(container, SWT.NONE);
		// GridData is only set when the parent uses GridLayout; any other layout would reject this
		// layout data.
		if ( container.getLayout() instanceof GridLayout) {
			link.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		}
		// The label is only shown as a tooltip; the link shows its image and no text.
		link.setToolTipText(label);
		link.setImage(image);
		link.setHoverImage(hoverImage);
		link.addHyperlinkListener(hyperlinkListener);
		// The href must be a LinkAction, because the dispatcher only handles LinkAction values.
		link.setHref(href);

		return link;
	}

	/**
	 * @return TableViewer of this widget
	 */
	public TableViewer getViewer() {
		return viewer;
	}

	/**
	 * Sete enabled state of all links in this widgets on enabled parameter
	 * 
	 * @param enabled new state of links
	 */
	public void setEnabledAllLinks(boolean enabled) {
		// All four links must exist, so this may only be called after the constructor has run.
		addLink.setEnabled(enabled);
		removeLink.setEnabled(enabled);
		upLink.setEnabled(enabled);
		downLink.setEnabled(enabled);
	}
	
	/**
	 * Action prepare for use by subclass of this class which need it.
	 */
	public void actionElementDown() {
		// empty
	}
	/**
	 * Action prepare for use by subclass of this class which need it.
	 */
	public void actionElementUp() {
		// empty
	}
	/**
	 * Action prepare for use by subclass of this class which need it.
	 */
	public void actionRemove() {
		// empty
	}
	/**
	 * Action prepare for use by subclass of this class which need it.
	 */
	public void actionAdd() {
		// empty
	}
}
