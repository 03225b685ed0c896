package scriptor.generic.kernel;

import scriptor.generic.packages.BasicAction;
import scriptor.generic.packages.BasicProperty;

/**
 * A text template: text with script calls between [[ and ]], with its properties (pre-condition,
 * pre-action, post-action, begin and end tags).
 */
public class Template extends MOFAction implements MacroPropertyAware, GenerationStep {

	/**
	 * Null for a template made with the public constructor and set for a property made through
	 * property(). remove() and isFilename() rely on this to tell the two apart.
	 */
	private final MOFAction owner;

	public Template(final Package pkg, final BasicAction basic) {
		this(pkg, basic, null);
	}

	protected Template(final Package pkg, final BasicAction basic, final MOFAction owner) {
		super(pkg, basic);
		this.owner = owner;
	}

	/**
	 * @return the property of an action as a template of its own kind.
	 */
	static Template property(final MOFAction owner, final String name) {
		// This may be null when the action has no such property. get() checks for that before it
		// calls here.
		BasicAction basic = owner.getBasicAction().getBasicProperty(name);
		if (ScriptProperty.PRECONDITION.getValue().equals(name)) {
			return new MacroCondition(owner, basic);
		} else if (ScriptProperty.PREACTION.getValue().equals(name)) {
			return new MacroPreAction(owner, basic);
		} else if (ScriptProperty.POSTACTION.getValue().equals(name)) {
			return new MacroPostaction(owner, basic);
		} else if (ScriptProperty.POSTWRITEACTION.getValue().equals(name)) {
			return new MacroPostWriteAction(owner, basic);
		}
		// Every other name gets a plain NamedProperty wrapper, including the begin tag, the end
		// tag and the file name.
		return new NamedProperty(owner, basic);
	}

	/**
	 * A named property of an action, as a template.
	 */
	private static final class NamedProperty extends Template implements Property {

		NamedProperty(final MOFAction owner, final BasicAction basic) {
			super(owner.getPackage(), basic, owner);
		}
	}

	/**
	 * Sets a property of an action to a new text.
	 */
	static Template newProperty(final MOFAction owner, final ScriptProperty property, final String source) {
		BasicProperty basic = new BasicProperty();
		basic.setName(property.getValue());
		basic.setMetaObject(owner.getBasicElement().getMetaObject());
		basic.setSource(source);
		owner.getBasicAction().setBasicProperty(property.getValue(), basic);
		owner.changed(null, basic);
		// property() builds a new wrapper on each call, so two reads of the same property are
		// never the same object. Compare their basic actions instead.
		return property(owner, property.getValue());
	}

	@Override
	public MOFAction getOwner() {
		return owner;
	}

	/**
	 * @return whether this is the file name property of a file template.
	 */
	public boolean isFilename() {
		// The owner check keeps a standalone template that merely carries the file name property's
		// name from counting as one.
		return owner != null && ScriptProperty.FILENAME.getValue().equals(getName());
	}

	public boolean isFileTemplate() {
		return false;
	}

	/**
	 * Removes the template, or the property from its owner.
	 */
	@Override
	public void remove() {
		if (owner == null) {
			super.remove();
		} else {
			// A property is taken out of its owner's property table rather than removed from the
			// package.
			owner.getBasicAction().setBasicProperty(getName(), null);
			owner.changed(this, null);
		}
	}

	private Template get(final ScriptProperty property) {
		// The null check comes first because property() would otherwise wrap a missing property.
		return getBasicAction().getBasicProperty(property.getValue()) == null ? null : property(this, property.getValue());
	}

	public Template getBeginTag() {
		return get(ScriptProperty.BEGIN_TAG);
	}

	public Template getEndTag() {
		return get(ScriptProperty.END_TAG);
	}

	/**
	 * @return whether the template has a begin and an end tag (its text is a user-code region).
	 */
	public boolean hasTags() {
		return getBeginTag() != null && getEndTag() != null;
	}

	public Template newBeginTag(final String source) {
		return newProperty(this, ScriptProperty.BEGIN_TAG, source);
	}

	public Template newEndTag(final String source) {
		return newProperty(this, ScriptProperty.END_TAG, source);
	}

	/**
	 * Sets the begin tag, or removes it with <code>null</code>.
	 */
	public void setBeginTag(final Template tag) {
		set(ScriptProperty.BEGIN_TAG, tag);
	}

	/**
	 * Sets the end tag, or removes it with <code>null</code>.
	 */
	public void setEndTag(final Template tag) {
		set(ScriptProperty.END_TAG, tag);
	}

	void set(final ScriptProperty property, final Template value) {
		// Only the basic action is stored, not the wrapper passed in. Null clears the entry.
		getBasicAction().setBasicProperty(property.getValue(), value == null ? null : value.getBasicAction());
		changed(null, value);
	}

	public MacroCondition getPreCondition() {
		// These casts hold because property() maps the pre-condition, pre-action and post-action
		// names to exactly these classes.
		return (MacroCondition) get(ScriptProperty.PRECONDITION);
	}

	public MacroPreAction getPreAction() {
		return (MacroPreAction) get(ScriptProperty.PREACTION);
	}

	public MacroPostaction getPostAction() {
		return (MacroPostaction) get(ScriptProperty.POSTACTION);
	}

	public boolean hasPreCondition() {
		return getPreCondition() != null;
	}

	public boolean hasPreAction() {
		return getPreAction() != null;
	}

	public boolean hasPostAction() {
		return getPostAction() != null;
	}

	public MacroCondition newPrecondition(final String source) {
		return (MacroCondition) newProperty(this, ScriptProperty.PRECONDITION, source);
	}

	public MacroPreAction newPreAction(final String source) {
		return (MacroPreAction) newProperty(this, ScriptProperty.PREACTION, source);
	}

	public MacroPostaction newPostaction(final String source) {
		return (MacroPostaction) newProperty(this, ScriptProperty.POSTACTION, source);
	}

	/**
	 * Sets the pre-condition, or removes it with <code>null</code>.
	 */
	public void setPrecondition(final MacroCondition precondition) {
		set(ScriptProperty.PRECONDITION, precondition);
	}

	/**
	 * Sets the pre-action, or removes it with <code>null</code>.
	 */
	public void setPreAction(final MacroPreAction preAction) {
		set(ScriptProperty.PREACTION, preAction);
	}

	/**
	 * Sets the post-action, or removes it with <code>null</code>.
	 */
	public void setPostaction(final MacroPostaction postaction) {
		set(ScriptProperty.POSTACTION, postaction);
	}

	public void removePrecondition() {
		set(ScriptProperty.PRECONDITION, null);
	}

	public void removePreaction() {
		set(ScriptProperty.PREACTION, null);
	}

	public void removePostaction() {
		set(ScriptProperty.POSTACTION, null);
	}
}
