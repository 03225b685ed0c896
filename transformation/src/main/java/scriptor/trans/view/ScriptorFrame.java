package scriptor.trans.view;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.Frame;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.WindowConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.eclipse.emf.ecore.EObject;

import com.mia.resource.MiaResource;

import scriptor.trans.Scriptor;

/**
 * The model browser of the engine: a window whose navigator shows the models opened in it as
 * trees of their elements.
 */
public class ScriptorFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	/**
	 * The navigator of the frame: its project view.
	 */
	public class TransformationNavigator {

		private final ProjectView fProjectView = new ProjectView();

		public ProjectView getProjectView() {
			return fProjectView;
		}
	}

	/**
	 * The view of the models opened in the frame, one branch per model.
	 */
	public class ProjectView {

		private final DefaultMutableTreeNode fRoot = new DefaultMutableTreeNode(Scriptor.TOOL_NAME);

		private final DefaultTreeModel fModel = new DefaultTreeModel(fRoot);

		private final JTree fTree = new JTree(fModel);

		/**
		 * Shows a model and selects it; a model shown already is selected again.
		 */
		public void showModel(final MiaResource model) {
			// Tree changes are queued to the event dispatch thread because Swing models are not
			// thread-safe, so this may be called from any thread.
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					// The lookup is by identity, so showing the same resource twice selects its
					// existing branch instead of adding a second one.
					DefaultMutableTreeNode node = find(model);
					if (node == null) {
						node = new DefaultMutableTreeNode(model);
						// The whole subtree is built before insertion, so the tree model fires one
						// insert event for the branch.
						for (EObject element : model.getContents()) {
							node.add(createNode(element));
						}
						fModel.insertNodeInto(node, fRoot, fRoot.getChildCount());
					}
					TreePath path = new TreePath(node.getPath());
					fTree.expandPath(path);
					fTree.setSelectionPath(path);
				}
			});
		}

		/**
		 * Compares by reference, not equals, so two distinct resources always get separate
		 * branches; returns null when the model is not shown yet.
		 */
		private DefaultMutableTreeNode find(final MiaResource model) {
			for (int i = 0; i < fRoot.getChildCount(); i++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) fRoot.getChildAt(i);
				if (node.getUserObject() == model) {
					return node;
				}
			}
			return null;
		}

		private DefaultMutableTreeNode createNode(final EObject element) {
			// The label is the class name, a space, then the element's toString. Only containment
			// is followed, which is a tree, so cross-references cannot cause endless recursion.
			DefaultMutableTreeNode node = new DefaultMutableTreeNode(element.eClass().getName() + " " + element); //$NON-NLS-1$
			for (EObject child : element.eContents()) {
				node.add(createNode(child));
			}
			return node;
		}
	}

	private final Scriptor fScriptor;

	private final TransformationNavigator fNavigator = new TransformationNavigator();

	/**
	 * @param scriptor
	 *            the engine whose models are browsed
	 * @param model
	 *            a model to show at once, or null
	 */
	public ScriptorFrame(final Scriptor scriptor, final MiaResource model) {
		super(Scriptor.TOOL_NAME);
		fScriptor = scriptor;
		// Closing only hides the frame, so restoreView can show it again with its tree intact.
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(fNavigator.getProjectView().fTree), BorderLayout.CENTER);
		setSize(640, 480);
		if (model != null) {
			// This is queued on the event thread, so the branch appears only after the constructor
			// has returned.
			fNavigator.getProjectView().showModel(model);
		}
	}

	public Scriptor getScriptor() {
		return fScriptor;
	}

	public TransformationNavigator getTransformationNavigator() {
		return fNavigator;
	}

	/** Shows the frame the first time. */
	public void showView() {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				setLocationRelativeTo(null);
				setVisible(true);
				toFront();
			}
		});
	}

	/** Shows the frame again as it was left, de-iconified. */
	public void restoreView() {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				// Clears only the iconified bit, so a maximized state is kept when the frame is
				// restored.
				setExtendedState(getExtendedState() & ~Frame.ICONIFIED);
				setVisible(true);
				toFront();
			}
		});
	}
}
