/*
 * Holds the names that locate a package element as plain strings: kind, metamodel, package,
 * meta-object, category, element name and bundle symbolic name. This keeps the element's identity
 * serializable without the live objects. The element constructor copies these names, skipping any
 * part whose owner is null. save and restore map each field to its own Properties key. toString
 * and valueOf convert to and from a seven-segment slash-separated string. ActionInfo extends this
 * class with signature data.
 */
package com.mia.studio.generation.core.util;

import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.generation.core.MiaStudioGenerationCorePlugin;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Properties;

import scriptor.generic.kernel.PackageElement;

/**
 * This class represents information related to a package element.<br/>
 * It provide type and serialization features.
 * <ul>
 * <li><b>type</b> information:<b>
 * <ul>
 * <li>meta-object with it's category</li>
 * <li>package's name</li>
 * <li>metamodel's name</li>
 * <li>bundle's symbolic name</li>
 * </ul>
 * </li>
 * <li><b>simplified serialization</b> :<br/>
 * Kind/Metamodel/Package/Metaobject/Category/Element/Bundle symbolic name<br/>
 * Field values other than the kind are url encoded; the kind must not contain the '/' character.
 * </li>
 * </ul>
 */
public class PackageElementInfo implements Serializable{

	/**
	 * Fixed serial id, so instances serialized before stay readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 4570586944271323637L;

	/**
	 * All keys share this class's full name as prefix to keep them apart from other entries in the
	 * same Properties.
	 */
	private static final String PREFIX = PackageElementInfo.class.getName() + '.';
	public final static String ATTR_PACKAGE = PREFIX + "packageName";
	public final static String ATTR_KIND = PREFIX + "elementKind";
	public final static String ATTR_METAOBJ = PREFIX + "metaObject";
	public final static String ATTR_CATEGORY = PREFIX + "category";
	public final static String ATTR_NAME = PREFIX + "elementName";
	public final static String ATTR_METAMODEL = PREFIX + "metamodel";
	public final static String ATTR_BUNDLE_SYMBOLIC_NAME = PREFIX + "bundleSymbolicName";

	private String fPackageName;
	private String fKind;
	private String fMetaObject;
	private String fCategory;
	private String fName;
	private String fMetamodel;
	private String fBundleSymbolicName;

	/**
	 * Creates a new PackageElementInfo
	 */
	public PackageElementInfo(){
		// Nothing to do
	}

	/**
	 * Creates a new PackageElementInfo
	 * 
	 * @param element
	 *            element from which type information is extracted
	 */
	public PackageElementInfo(PackageElement element){
		// Each part is null-checked, so an element lacking a facade, category or package leaves
		// those fields null instead of failing.
		if (element.getMetaObjectFacade() != null){
			fMetaObject = element.getMetaObjectFacade().getMetaObjectUnambiguousName();
		}
		if (element.getCategory() != null){
			fCategory = element.getCategory().getName();
		}
		fName = element.getName();
		fKind = element.getKind();
		if (element.getPackage() != null){
			fPackageName = element.getPackage().getName();
			// Bundle symbolic name and metamodel are only reachable through the package, so both
			// stay null when the package is null.
			if (element.getPackage().getProject() != null){
				this.fBundleSymbolicName = element.getPackage().getProject().getBundleSymbolicName();
			}
			if (element.getPackage().getMetamodelDefinition() != null){
				this.fMetamodel = element.getPackage().getMetamodelDefinition().getName();
			}
		}
	}

	public String getMetaObject(){
		return fMetaObject;
	}

	public void setMetaObject(String metaObject){
		fMetaObject = metaObject;
	}

	public String getCategory(){
		return fCategory;
	}

	public void setCategory(String category){
		fCategory = category;
	}

	public String getKind(){
		return fKind;
	}

	public void setKind(String kind){
		fKind = kind;
	}

	public String getPackageName(){
		return fPackageName;
	}

	public void setPackageName(String packageName){
		fPackageName = packageName;
	}

	public String getName(){
		return fName;
	}

	public void setName(String name){
		fName = name;
	}

	public String getMetamodel(){
		return fMetamodel;
	}

	public void setMetamodel(String metamodel){
		fMetamodel = metamodel;
	}

	public String getBundleSymbolicName(){
		return fBundleSymbolicName;
	}

	public void setBundleSymbolicName(String bundleSymbolicName){
		fBundleSymbolicName = bundleSymbolicName;
	}

	@Override
	public String toString(){
		StringBuilder builder = new StringBuilder();
		builder.append(getKind());
		builder.append('/');
		builder.append(encode(getMetamodel()));
		builder.append('/');
		builder.append(encode(getPackageName()));
		builder.append('/');
		builder.append(encode(getMetaObject()));
		builder.append('/');
		builder.append(encode(getCategory()));
		builder.append('/');
		builder.append(encode(getName()));
		builder.append('/');
		// Null fields become empty segments, e.g. "k//p/////" for a kind and package only.
		// valueOf keeps trailing empty segments, so such a string is read back: empty fields as
		// null, an empty bundle symbolic name as the empty string.
		builder.append(encode(getBundleSymbolicName()));
		return builder.toString();
	}

	/**
	 * Only non-null fields are written, because Properties, being a Hashtable, throws
	 * NullPointerException on a null value.
	 */
	public void save(Properties properties){
		if (getKind() != null){
			properties.setProperty(ATTR_KIND, getKind());
		}
		if (this.getName() != null){
			properties.setProperty(ATTR_NAME, getName());
		}
		if (this.getPackageName() != null){
			properties.setProperty(ATTR_PACKAGE, getPackageName());
		}
		if (getMetaObject() != null){
			properties.setProperty(ATTR_METAOBJ, getMetaObject());
		}
		if (getMetamodel() != null){
			properties.setProperty(ATTR_METAMODEL, getMetamodel());
		}
		if (getCategory() != null){
			properties.setProperty(ATTR_CATEGORY, getCategory());
		}
		if (getBundleSymbolicName() != null){
			properties.setProperty(ATTR_BUNDLE_SYMBOLIC_NAME, getBundleSymbolicName());
		}
	}

	/**
	 * Every field is overwritten: a key absent from the properties sets its field to null, which
	 * matches how save skipped null fields.
	 */
	public void restore(Properties properties){
		setCategory(properties.getProperty(ATTR_CATEGORY));
		setMetamodel(properties.getProperty(ATTR_METAMODEL));
		setMetaObject(properties.getProperty(ATTR_METAOBJ));
		setPackageName(properties.getProperty(ATTR_PACKAGE));
		setName(properties.getProperty(ATTR_NAME));
		setKind(properties.getProperty(ATTR_KIND));
		setBundleSymbolicName(properties.getProperty(ATTR_BUNDLE_SYMBOLIC_NAME));
	}

	/**
	 * Null becomes the empty string, so null and "" give the same empty segment. e.g. "a b/c"
	 * encodes to "a+b%2Fc", which keeps a '/' inside a value from being read as a separator.
	 */
	protected static String encode(String text){
		String result = "";
		if (text != null){
			try{
				result = URLEncoder.encode(text, "UTF-8");
			}
			catch (UnsupportedEncodingException e){
				DebugUtils.debug(MiaStudioGenerationCorePlugin.getDefault(), e.getMessage());
			}
		}
		return result;
	}

	/**
	 * Reverses encode, e.g. "a+b%2Fc" gives "a b/c". An empty result becomes null, so empty
	 * segments read back as unset fields.
	 */
	protected static String decode(String text){
		String result = null;
		if (text != null){
			try{
				String decoded = URLDecoder.decode(text, "UTF-8");
				if (decoded.length() > 0){
					result = decoded;
				}
			}
			catch (UnsupportedEncodingException e){
				DebugUtils.debug(MiaStudioGenerationCorePlugin.getDefault(), e.getMessage());
			}
		}
		return result;
	}

	public static PackageElementInfo valueOf(String text){
		PackageElementInfo info = null;
		if (text != null){
			// Exactly seven segments are required, so a string with extra separators yields null
			// instead of a misaligned info.
			String[] path = text.split("/", -1);
			if (path.length == 7){
				info = new PackageElementInfo();
				info.setKind(decode(path[0]));
				info.setMetamodel(decode(path[1]));
				info.setPackageName(decode(path[2]));
				info.setMetaObject(decode(path[3]));
				info.setCategory(decode(path[4]));
				info.setName(decode(path[5]));
				info.setBundleSymbolicName(path[6]);
			}
		}
		return info;
	}
}
