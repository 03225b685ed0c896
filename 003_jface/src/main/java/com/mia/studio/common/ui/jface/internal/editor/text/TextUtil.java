/*
 * Helpers for Eclipse text editors. They find string or template literals and a generated method's
 * body in source text, and they limit an editor's visible highlight range to that body. They also
 * pull error markers and annotations inside that range, reach non-public AbstractTextEditor
 * methods by reflection, and swap editor state listeners through the document provider. Two
 * reflective Method handles and a compiled regex are cached in static fields and filled on first
 * use. The file-based updateUserVisibleRegion reads the file, finds the body region, sets the
 * highlight range on the display thread, and only then moves markers, since the marker step reads
 * that range back from the editor.
 */
package com.mia.studio.common.ui.jface.internal.editor.text;

import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.IAdapterUtils;
import com.mia.studio.common.core.internal.utils.IFileUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.core.util.IBodyAware;
import com.mia.studio.common.core.util.ISourceFileAware;
import com.mia.studio.common.ui.jface.MiaCommonUiJfacePlugin;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewerExtension6;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.IUndoManagerExtension;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.IElementStateListener;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * 文本编辑器工具类.
 */
public class TextUtil {

	/**
	 * Cached handle for AbstractTextEditor.getSourceViewer, set by getSourceViewer while holding
	 * the class lock; it stays null if lookup fails, so the next call tries again.
	 */
	private static Method GET_SOURCE_VIEWER;
	/**
	 * Cached handle for the non-public AbstractTextEditor.setDocumentProvider, filled on the first
	 * setDocumentProvider call.
	 */
	private static Method SET_DOCUMENT_PROVIDER;

	/**
	 * Compiled lazily under the class lock by findUserCodeRegion with DOTALL, so "." in the body
	 * group also spans line breaks.
	 */
	private static Pattern USER_CODE_PATTERN;

	private TextUtil() {}

	/**
	 * 返回某一偏移量在文本的坐标.
	 * 
	 * @param text
	 *            文本.
	 * @param offset
	 *            偏移量.
	 * @param isTemplate
	 *            是否处于模板区域.
	 * @return 返回某一偏移量在文本的坐标.
	 */
	public static IRegion computeLiteralAround(String text, int offset, boolean isTemplate) {
		String startDelimitor = isTemplate ? "[[" : "\"";
		String endDelimitor = isTemplate ? "]]" : "\"";

		// The start search begins at offset - 1, so a delimiter that starts exactly at offset
		// counts as a closing delimiter, not an opening one. If either delimiter is missing the
		// method returns null.
		int startTag = text.lastIndexOf(startDelimitor, offset - 1);
		int endTag = text.indexOf(endDelimitor, offset);

		IRegion region = null;
		if (startTag >= 0 && endTag >= 0) {
			int shift = isTemplate ? 2 : 1;
			// The region skips the opening delimiter and ends just before the closing one. For
			// example, with a b"bc" d-style text where the quotes sit at indexes 2 and 5 and
			// offset is 4, startTag is 2 and endTag is 5, giving Region(3, 2), which covers bc.
			// With "[[ab]]" and offset 3, startTag is 0 and endTag is 4, giving Region(2, 2).
			region = new Region(startTag + shift, endTag - startTag - shift);
		}
		return region;
	}

	/**
	 * 转换编辑器状态监听器列表.
	 * 
	 * @param editor
	 *            编辑器.
	 * @return 转换编辑器状态监听器列表.
	 */
	public static List<SafeElementStateListener> convertStateListeners(ITextEditor editor) {
		List<SafeElementStateListener> listeners = new ArrayList<SafeElementStateListener>();
		IDocumentProvider provider = null;
		if (editor != null) {
			provider = editor.getDocumentProvider();
		}
		if (provider == null) {
			// The adapter lookup is only reached when the editor is null or has no provider of its
			// own.
			provider = IAdapterUtils.adapt(editor, IDocumentProvider.class);
		}
		if (provider != null && editor != null) {
			// Walks from the editor's runtime class up through every superclass, because listener
			// fields are usually private to a superclass and getDeclaredFields only sees one class
			// at a time.
			for (Class<?> clazz = editor.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
				for (Field field : clazz.getDeclaredFields()) {
					if (IElementStateListener.class.isAssignableFrom(field.getType())) {
						field.setAccessible(true);
						try {
							IElementStateListener oldListener = (IElementStateListener) field.get(editor);
							SafeElementStateListener newListener;

							// A listener that is already wrapped is reused as is, so repeated
							// calls do not wrap it twice or touch the provider again.
							if (oldListener instanceof SafeElementStateListener) {
								newListener = (SafeElementStateListener) oldListener;
							} else {
								newListener = new SafeElementStateListener(oldListener);
								// The field is only overwritten when its declared type can hold
								// the wrapper. Otherwise the field keeps the old listener, but the
								// provider still receives the wrapper in its place.
								if (field.getType().isAssignableFrom(SafeElementStateListener.class)) {
									field.set(editor, newListener);
								}
								provider.removeElementStateListener(oldListener);
								provider.addElementStateListener(newListener);
							}
							listeners.add(newListener);
						} catch (Exception e) {
							DebugUtils.debug(MiaCommonUiJfacePlugin.getDefault(), e.getMessage());
						}
					}
				}
			}
		}
		return Collections.unmodifiableList(listeners);
	}

	/**
	 * 移除编辑器内部状态监听器.
	 * 
	 * @param editor
	 *            编辑器.
	 * @return 被移除的状态监听器列表.
	 */
	public static List<IElementStateListener> removeInternalStateListeners(IEditorPart editor) {
		List<IElementStateListener> listeners = new ArrayList<IElementStateListener>();
		IDocumentProvider provider = null;
		if (editor instanceof ITextEditor) {
			provider = ((ITextEditor) editor).getDocumentProvider();
		}
		if (provider == null) {
			provider = IAdapterUtils.adapt(editor, IDocumentProvider.class);
		}
		if (provider != null) {
			// Every listener field in the class hierarchy is read and unregistered. The returned
			// list can be handed to addStateListeners to register those listeners again.
			for (Class<?> clazz = editor.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
				for (Field field : clazz.getDeclaredFields()) {
					if (IElementStateListener.class.isAssignableFrom(field.getType())) {
						field.setAccessible(true);
						try {
							IElementStateListener listener = (IElementStateListener) field.get(editor);
							provider.removeElementStateListener(listener);
							listeners.add(listener);
						} catch (Exception e) {
							DebugUtils.debug(MiaCommonUiJfacePlugin.getDefault(), e.getMessage());
						}
					}
				}
			}
		}
		return Collections.unmodifiableList(listeners);
	}

	/**
	 * 添加编辑器状态监听器.
	 * 
	 * @param editor
	 *            编辑器.
	 * @param listeners
	 *            编辑器状态监听器列表.
	 */
	public static void addStateListeners(IEditorPart editor, List<IElementStateListener> listeners) {
		if (listeners != null && !listeners.isEmpty()) {
			IDocumentProvider provider = null;
			if (editor instanceof ITextEditor) {
				provider = ((ITextEditor) editor).getDocumentProvider();
			}
			if (provider == null) {
				provider = IAdapterUtils.adapt(editor, IDocumentProvider.class);
			}
			if (provider != null) {
				for (IElementStateListener listener : listeners) {
					// Removing before adding keeps a listener that is still registered from being
					// added a second time.
					provider.removeElementStateListener(listener);
					provider.addElementStateListener(listener);
				}
			}
		}
	}

	/**
	 * 按照大小写切分词语.
	 * 
	 * @param str
	 *            输入词语.
	 * @return 按照大小写切分的词语列表.
	 */
	public static String[] caseSplit(String str) {

		List<String> list = new LinkedList<String>();

		// Splits between a character that is not an uppercase letter and the uppercase letter
		// after it. The matcher is rebuilt on the remaining text after each cut. "getFooBar"
		// becomes [get, Foo, Bar], while "URLName" has no such pair and comes back whole. An empty
		// input gives an empty array.
		Pattern pattern = Pattern.compile("([^A-Z])([A-Z])");

		String text = str;
		for (Matcher matcher = pattern.matcher(text); matcher.find(); matcher = pattern.matcher(text)) {
			list.add(text.substring(0, matcher.end(1)));
			text = text.substring(matcher.start(2));
		}
		if (text.length() != 0) {
			list.add(text);
		}
		String[] result = new String[list.size()];
		list.toArray(result);
		return result;
	}

	public static ISourceViewer getSourceViewer(IEditorPart editorPart) {
		ISourceViewer sourceViewer;
		// Both the lazy lookup and the invoke run under the class lock, so the cached handle is
		// assigned once. On any reflective failure the method logs and returns null.
		synchronized (TextUtil.class) {
			sourceViewer = null;
			if (editorPart instanceof AbstractTextEditor) {
				if (GET_SOURCE_VIEWER == null) {
					try {
						GET_SOURCE_VIEWER = AbstractTextEditor.class.getDeclaredMethod("getSourceViewer");
						GET_SOURCE_VIEWER.setAccessible(true);
					} catch (Exception ex) {
						DebugUtils.debug(MiaCommonUiJfacePlugin.getDefault(), ex.getMessage());
					}
				}
				if (GET_SOURCE_VIEWER != null) {
					try {
						sourceViewer = (ISourceViewer) GET_SOURCE_VIEWER.invoke(editorPart);
					} catch (Exception ex) {
						DebugUtils.debug(MiaCommonUiJfacePlugin.getDefault(), ex.getMessage());
					}
				}
			} else {
				// Editors that are not AbstractTextEditor are asked for an ISourceViewer through
				// the adapter utility instead.
				sourceViewer = IAdapterUtils.adapt(editorPart, ISourceViewer.class);
			}
		}
		return sourceViewer;
	}

	public static boolean isNotEmpty(String text) {
		// Only null and "" count as empty here. Whitespace-only text is non-empty for this method,
		// yet isEmpty also reports it as empty.
		if (text != null && text.length() > 0) {
			return true;
		}
		return false;
	}

	public static boolean isEmpty(String text) {
		if (text == null || text.matches("\\s*")) {
			return true;
		}
		return false;
	}

	public static void setDocumentProvider(ITextEditor editor, IDocumentProvider provider) {
		if (SET_DOCUMENT_PROVIDER == null) {
			try {
				// getDeclaredMethod also finds the non-public setDocumentProvider; if lookup fails the
				// cache stays null and each call logs the warning again.
				SET_DOCUMENT_PROVIDER = AbstractTextEditor.class
						.getDeclaredMethod("setDocumentProvider", IDocumentProvider.class);
				SET_DOCUMENT_PROVIDER.setAccessible(true);
			} catch (Exception e) {
				MiaStudioLogger.logWarning(
						"Eclipse Text API has changed: Unable to locate the setDocumentProvider service",
						MiaCommonUiJfacePlugin.getDefault());
			}
		}

		// A failed invoke is logged as a warning and not rethrown, so the caller cannot tell
		// whether the provider was set.
		if (SET_DOCUMENT_PROVIDER != null) {
			try {
				SET_DOCUMENT_PROVIDER.invoke(editor, provider);
			} catch (Exception ex) {
				MiaStudioLogger.logWarning("Unexpected error while invoke the setDocumentProvider service : "
						+ ex.getMessage(), MiaCommonUiJfacePlugin.getDefault());
			}
		}
	}

	public static IRegion findUserCodeRegion(String content) {
		synchronized (TextUtil.class) {
			if (USER_CODE_PATTERN == null) {
				StringBuilder regex = new StringBuilder();
				// The pattern matches a method named __invoke_user_code__: a modifier, a dotted
				// return type with an optional single type argument and array brackets, a
				// parameter list without nested parentheses, and everything up to the first "{".
				regex.append("(public|protected|public)");
				regex.append("\\s+");
				regex.append("\\p{javaJavaIdentifierPart}[\\.\\p{javaJavaIdentifierPart}]*");
				regex.append("(<(\\p{javaJavaIdentifierPart}[\\.\\p{javaJavaIdentifierPart}]*)?>)?");
				regex.append("(\\[\\])*");
				regex.append("\\s+");
				regex.append("__invoke_user_code__");
				regex.append("\\s*\\([^\\(\\)]+\\)[^\\{]*\\{");
				// This group is greedy, so the body runs up to the second-to-last "}" in the
				// content. Braces inside the body do not end it early.
				regex.append("\\s*(.+)\\s*");
				// The method's closing brace must be followed by exactly one more "}" and only
				// whitespace before the end of the content, so any text after the enclosing type's
				// brace prevents a match.
				regex.append("\\}[^\\}]*\\}\\s*$");

				USER_CODE_PATTERN = Pattern.compile(regex.toString(), Pattern.DOTALL);
			}
		}
		IRegion result = null;
		Matcher matcher = USER_CODE_PATTERN.matcher(content);
		if (matcher.find()) {
			// The body group is the last capturing group in the pattern, so groupCount() picks it
			// without a hard-coded index.
			int group = matcher.groupCount();
			int offset = matcher.start(group);
			// The offset is where the body group starts, and the length ends two characters before
			// the group ends.
			int length = matcher.end(group) - offset - 2;
			result = new Region(offset, length);
		}
		return result;
	}

	protected static IRegion findUserCodeRegionWithAST(String content) {
		// The source is parsed as a bare compilation unit with Java 1.5 compliance and no binding
		// resolution, so it needs no project or classpath.
		ASTParser parser = ASTParser.newParser(AST.JLS3);
		parser.setKind(ASTParser.K_COMPILATION_UNIT);
		parser.setResolveBindings(false);
		Map<String, String> options = JavaCore.getOptions();
		JavaCore.setComplianceOptions(JavaCore.VERSION_1_5, options);
		parser.setCompilerOptions(options);

		parser.setSource(content.toCharArray());

		final CompilationUnit result = (CompilationUnit) parser.createAST(null);
		final int[] loc = new int[2];
		result.accept(new ASTVisitor() {
			@Override
			public boolean visit(MethodDeclaration node) {
				boolean found = false;
				// Only the named method returns true. Other methods' bodies are never entered, so
				// their blocks cannot overwrite loc.
				if ("__invoke_user_code__".equals(node.getName().getIdentifier())) {
					node.getBody().accept(this);
					found = true;
				}
				return found;
			}

			@Override
			public boolean visit(Block node) {
				// Each visited block overwrites loc, and returning false keeps nested blocks from
				// replacing the outer body's range. The recorded range includes both braces.
				loc[0] = node.getStartPosition();
				loc[1] = node.getLength();
				return false;
			}
		});
		// When no matching method is found, loc keeps its zeros and the result is Region(0, 0)
		// rather than null.
		return new Region(loc[0], loc[1]);
	}

	public static void retrieveUserCode(IFile sourceFile, IBodyAware element) {
		try {
			String content = IFileUtils.getFileContents(sourceFile);
			IRegion region = findUserCodeRegion(content);
			// When no body is found, region is null. That failure, like a read failure, is wrapped
			// in an IllegalStateException. The stored body has its surrounding whitespace trimmed.
			element.setBody(content.substring(region.getOffset(), region.getOffset() + region.getLength()).trim());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static void updateUserVisibleRegion(final ITextEditor editor, String content) {
		IRegion userCodeRegion;
		userCodeRegion = findUserCodeRegion(content);
		if (userCodeRegion != null) {
			final int offset = userCodeRegion.getOffset();
			final int length = userCodeRegion.getLength();
			// The highlight-only mode is switched on from the calling thread, while
			// setHighlightRange runs synchronously on the display thread and also moves the cursor
			// into the range.
			editor.showHighlightRangeOnly(true);
			PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
				public void run() {
					try {
						editor.setHighlightRange(offset, length, true);
					} catch (Exception ex) {
						DebugUtils.debug(MiaCommonUiJfacePlugin.getDefault(), ex.getMessage());
					}
				}
			});
		}
	}

	protected static void updateMarkerLocationToVisibleRegion(final IFile file, final ITextEditor editor) {
		try {

			ISourceViewer sourceViewer = getSourceViewer(editor);
			if (sourceViewer != null) {
				IDocument doc = sourceViewer.getDocument();
				// The includeSubtypes flag is true, so PROBLEM markers of every subtype are
				// visited here. The highlight range is read again for each marker; with no range
				// set it is null and the marker is left alone.
				for (IMarker marker : file.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE)) {
					updateMarkerLocation(marker, editor.getHighlightRange(), doc);
				}
				for (IMarker marker : file.findMarkers("org.eclipse.jdt.core.problem", true, IResource.DEPTH_INFINITE)) {
					updateMarkerLocation(marker, editor.getHighlightRange(), doc);
				}
			}

		} catch (CoreException e) {
			MiaStudioLogger.logWarning(e, MiaCommonUiJfacePlugin.getDefault());
		}
	}

	private static void updateMarkerLocation(IMarker marker, IRegion region, IDocument document) throws CoreException {
		// Only error-severity markers are moved. Markers without a severity default to 0 and are
		// skipped.
		if (marker != null && region != null && marker.getAttribute(IMarker.SEVERITY, 0) == IMarker.SEVERITY_ERROR) {
			int startIndex = region.getOffset();
			int endIndex = startIndex + region.getLength();
			int charStart = marker.getAttribute(IMarker.CHAR_START, -1);
			// For these two marker types, the line number counts from the start of the visible
			// region, not from the start of the file.
			if ("com.mia.studio.kernel.problem".equals(marker.getType())
					|| "com.mia.studio.kernel.resolution_problem".equals(marker.getType())) {

				int line = marker.getAttribute(IMarker.LINE_NUMBER, -1);
				if (line < 1) {
					String message = marker.getAttribute(IMarker.MESSAGE, "");
					Pattern pattern = Pattern.compile("at line ([1-9]\\d*)");
					Matcher matcher = pattern.matcher(message);
					if (matcher.find()) {
						line = Integer.valueOf(matcher.group(1));
					}

				}
				if (line > 0 && document != null) {
					try {
						int visibleLine = document.getLineOfOffset(startIndex) + line - 1;
						charStart = document.getLineOffset(visibleLine);
						marker.setAttribute(IMarker.CHAR_START, charStart);
						marker.setAttribute(IMarker.CHAR_END, charStart);
					} catch (BadLocationException ex) {
						DebugUtils.debug(MiaCommonUiJfacePlugin.getDefault(), ex.getMessage());
					}
				}
			}

			// Any offset before the region moves to the region start, and any offset past the
			// region end moves to the region end. Offsets inside the region, including the end
			// itself, stay put, and a marker without an offset goes to the region start.
			if (charStart > -1) {
				if (charStart < startIndex) {
					marker.setAttribute(IMarker.CHAR_START, startIndex);
					marker.setAttribute(IMarker.CHAR_END, startIndex);
				} else if (charStart > endIndex) {
					marker.setAttribute(IMarker.CHAR_START, endIndex);
					marker.setAttribute(IMarker.CHAR_END, endIndex);
				}
			} else {
				marker.setAttribute(IMarker.CHAR_START, startIndex);
				marker.setAttribute(IMarker.CHAR_END, startIndex);
			}

		}
	}

	public static final void updateAnnotationPosition(AnnotationModel model, Annotation annotation, Position position,
			IRegion region) {
		if (region != null) {
			if (position != null) {
				int startIndex = region.getOffset();
				int endIndex = startIndex + region.getLength();
				int charStart = position.getOffset();
				Position newPosition = null;
				// The annotation is clamped the same way as markers: it becomes a zero-length
				// position at the nearer edge of the region. Positions inside the region, with the
				// end counted as inside, are left unchanged.
				if (charStart < startIndex) {
					newPosition = new Position(startIndex);
				} else if (charStart > endIndex) {
					newPosition = new Position(endIndex);
				}
				if (newPosition != null) {
					model.modifyAnnotationPosition(annotation, newPosition);
				}
			}
		}
	}

	public static void updateUserVisibleRegion(ITextEditor editor, ISourceFileAware element) {
		try {
			// The CoreException from getSourceFile is logged as an error instead of being passed
			// on.
			updateUserVisibleRegion(editor, element.getSourceFile());
		} catch (CoreException ex) {
			MiaStudioLogger.logError(ex, MiaCommonUiJfacePlugin.getDefault());
		}
	}

	public static void updateUserVisibleRegion(ITextEditor editor, IFile sourceFile) {
		try {
			// A missing or nonexistent file leaves the editor untouched.
			if (sourceFile != null && sourceFile.exists()) {
				String content = IFileUtils.getFileContents(sourceFile);
				updateUserVisibleRegion(editor, content);
				// This must run after the highlight range is set, because the marker update reads
				// editor.getHighlightRange.
				updateMarkerLocationToVisibleRegion(sourceFile, editor);
			}
		} catch (CoreException ex) {
			MiaStudioLogger.logError(ex, MiaCommonUiJfacePlugin.getDefault());
		}
	}

	public static void setAction(ITextEditor part, ActionFactory factory, IAction action) {
		// Blank or whitespace-only action text is replaced with the factory id, so the action
		// always has a visible label.
		if (action.getText() == null || action.getText().matches("\\s*")) {
			action.setText(factory.getId());
		}
		// Registering under both the action id and the command id lets lookups by either key find
		// the same action.
		part.setAction(factory.getId(), action);
		part.setAction(factory.getCommandId(), action);
	}

	public static int getCharacterOffset(IDocument document, int line, int column) throws BadLocationException {
		// The line is zero-based, as in IDocument, and the column is added without being checked
		// against the line's length.
		return document.getLineOffset(line) + column;
	}

	public static IUndoContext getUndoContext(ITextEditor editor) {
		IUndoContext undoContext = null;
		ISourceViewer sourceViewer = TextUtil.getSourceViewer(editor);
		// The result is null unless the viewer exposes an undo manager through
		// ITextViewerExtension6 and that manager implements IUndoManagerExtension.
		if (sourceViewer instanceof ITextViewerExtension6) {
			IUndoManager undoManager = ((ITextViewerExtension6) sourceViewer).getUndoManager();
			if (undoManager instanceof IUndoManagerExtension) {
				undoContext = ((IUndoManagerExtension) undoManager).getUndoContext();
			}
		}
		return undoContext;
	}

	public static boolean isValidOffset(String text, int offset) {
		// Any offset of an existing character, from 0 to length - 1, is valid.
		if (offset < text.length() && offset >= 0) {
			return true;
		}
		return false;
	}

	public static boolean subMatches(String text, int startIndex, int endIndex, String pattern) {
		// The span is half-open, [startIndex, endIndex), and String.matches requires the pattern
		// to cover the whole span. For example, ("abc", 1, 3, "bc") is true.
		if (isValidOffset(text, startIndex) && isValidOffset(text, endIndex - 1) && startIndex <= endIndex) {
			if (text.substring(startIndex, endIndex).matches(pattern)) {
				return true;
			}
		}
		return false;
	}

	public static int indexOfDelimiters(String text, int start, int end, char... delimiters) {
		int offset = -1;
		// The delimiter array is sorted in place so binarySearch can test each character. An array
		// passed in explicitly is reordered for the caller as well.
		Arrays.sort(delimiters);
		boolean inQuotes = false;
		boolean escaped = false;
		// The scan stops at the first delimiter in [start, end) and returns -1 when there is none.
		// A quote that comes right after an escaping backslash inside quotes is consumed without
		// being tested against the delimiters.
		for (int i = start; i < end && offset == -1; i++) {
			char aChar = text.charAt(i);
			// each case deliberately falls through to the next one
			switch (aChar) {
				case '\\':
					if (!escaped && inQuotes) {
						escaped = true;
						break;
					}
				case '\"':
				case '\'':
					if (escaped) {
						escaped = false;
						break;
					}
					inQuotes = !inQuotes;
				default:
					escaped = false;
					if (Arrays.binarySearch(delimiters, aChar) > -1) {
						offset = i;
					}
					break;
			}
		}
		return offset;
	}

	public static boolean inRegion(int value, int offset, int length) {
		// The range is half-open: inRegion(5, 2, 3) is false because 5 is not less than 2 + 3.
		if (offset <= value && value < offset + length) {
			return true;
		}
		return false;
	}

	public static StyleRange copy(StyleRange range) {
		// The copy is shallow. Colors, font, metrics and data are shared with the source range,
		// not duplicated.
		StyleRange copy = new StyleRange();
		copy.background = range.background;
		copy.borderColor = range.borderColor;
		copy.borderStyle = range.borderStyle;
		copy.data = range.data;
		copy.font = range.font;
		copy.fontStyle = range.fontStyle;
		copy.foreground = range.foreground;
		copy.length = range.length;
		copy.metrics = range.metrics;
		copy.rise = range.rise;
		copy.start = range.start;
		copy.strikeout = range.strikeout;
		copy.strikeoutColor = range.strikeoutColor;
		copy.underline = range.underline;
		copy.underlineColor = range.underlineColor;
		return copy;
	}

	/**
	 * The middle range is expected to lie inside the outer range. Ranges are added in ascending
	 * order: the leading piece, even when it is empty, then the middle, then the trailing piece
	 * only if it has length. For a range at 10 with length 20 and a middle at 15 with length 5,
	 * the pieces are (10, 5), the middle, and (20, 10).
	 */
	public static void insertInMiddle(TextPresentation style, StyleRange range, StyleRange middleRange) {
		StyleRange before = copy(range);
		before.start = range.start;
		before.length = middleRange.start - before.start;
		style.addStyleRange(before);
		style.addStyleRange(middleRange);
		StyleRange after = copy(range);
		after.start = middleRange.start + middleRange.length;
		after.length = range.start + range.length - after.start;
		if (after.length > 0) {
			style.addStyleRange(after);
		}
	}

	public static String substring(String text, IRegion region) {
		String result = null;
		int startIndex = region.getOffset();
		int endIndex = startIndex + region.getLength();
		// The method returns null unless the first and last characters of the region lie inside
		// the text. For "hello", Region(1, 3) gives "ell" and Region(3, 5) gives null.
		if (inRegion(startIndex, 0, text.length()) && inRegion(endIndex - 1, 0, text.length())) {
			result = text.substring(startIndex, endIndex);
		}
		return result;
	}

	public static boolean contains(String input, int start, int end, String text) {
		// end must lie within [start, length], so a span may reach the end of input.
		if (inRegion(start, 0, input.length()) && inRegion(end, start, input.length() - start + 1)) {
			if (input.substring(start, end).contains(text)) {
				return true;
			}
		}
		return false;
	}

	public static boolean containsEOL(String input, int start, int end) {
		if (inRegion(start, 0, input.length()) && inRegion(end, start, input.length() - start + 1)) {
			// split drops trailing empty pieces, so "ab\n" yields one piece and returns false,
			// while "a\nb" and "\nb" yield two pieces and return true.
			if (input.substring(start, end).split("[\r\n]+").length > 1) {
				return true;
			}
		}
		return false;
	}
}
