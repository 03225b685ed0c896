/*
 * Stand-in for the modisco XML model, which no registry serves: a small working replacement
 * (own code) with only the members that com.mia.studio.uml2.moo2uml calls.
 */
package org.eclipse.gmt.modisco.xml.impl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;
import org.eclipse.gmt.modisco.xml.Attribute;
import org.eclipse.gmt.modisco.xml.Element;
import org.eclipse.gmt.modisco.xml.Node;
import org.eclipse.gmt.modisco.xml.Root;
import org.eclipse.gmt.modisco.xml.Text;
import org.eclipse.gmt.modisco.xml.XmlPackage;

/**
 * The node implementations: EObjects of the {@link XmlPackage} classes whose feature values are
 * held reflectively.
 */
public final class XmlNodes {

	private XmlNodes() {
	}

	/**
	 * Creates a node of a concrete class of {@link XmlPackage}.
	 */
	public static Node create(EClass eClass) {
		if (eClass == XmlPackage.ROOT) {
			return new RootImpl();
		} else if (eClass == XmlPackage.ELEMENT) {
			return new ElementImpl(eClass);
		} else if (eClass == XmlPackage.ATTRIBUTE) {
			return new AttributeImpl();
		} else if (eClass == XmlPackage.TEXT) {
			return new TextImpl();
		}
		throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
	}

	public abstract static class NodeImpl extends DynamicEObjectImpl implements Node {

		protected NodeImpl(EClass eClass) {
			super(eClass);
		}

		public String getName() {
			return (String) eGet(XmlPackage.NODE__NAME);
		}
	}

	public static class ElementImpl extends NodeImpl implements Element {

		protected ElementImpl(EClass eClass) {
			super(eClass);
		}

		@SuppressWarnings("unchecked")
		public EList<Node> getChildren() {
			return (EList<Node>) eGet(XmlPackage.ELEMENT__CHILDREN);
		}
	}

	public static class RootImpl extends ElementImpl implements Root {

		protected RootImpl() {
			super(XmlPackage.ROOT);
		}
	}

	public static class AttributeImpl extends NodeImpl implements Attribute {

		protected AttributeImpl() {
			super(XmlPackage.ATTRIBUTE);
		}

		public String getValue() {
			return (String) eGet(XmlPackage.ATTRIBUTE__VALUE);
		}
	}

	public static class TextImpl extends NodeImpl implements Text {

		protected TextImpl() {
			super(XmlPackage.TEXT);
		}
	}
}
