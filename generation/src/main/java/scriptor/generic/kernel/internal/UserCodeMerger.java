package scriptor.generic.kernel.internal;

import java.util.List;

/**
 * Keeps user code on regeneration: for each region of the new text (a begin tag, a body, an end
 * tag), the body found between the same tags in the file already there replaces the generated one.
 */
public final class UserCodeMerger {

	private UserCodeMerger() {
	}

	/**
	 * @param generated the new text.
	 * @param existing the file already there, or <code>null</code>.
	 * @param regions the regions the new text holds.
	 * @param missing receives the begin tags of the regions of the old file that the new text lost.
	 * @return the text to write.
	 */
	public static String merge(final String generated, final String existing, final List<TemplateEvaluator.Region> regions,
			final List<String> missing) {
		// With no old file there is no user code to keep, so the new text is written unchanged.
		if (existing == null) {
			return generated;
		}
		String result = generated;
		for (TemplateEvaluator.Region region : regions) {
			String kept = body(existing, region);
			if (kept == null) {
				continue;
			}
			int begin = result.indexOf(region.beginTag);
			// The end tag is searched only after the begin tag, so a region whose two tags are
			// equal still finds a later end.
			int end = begin < 0 ? -1 : result.indexOf(region.endTag, begin + region.beginTag.length());
			// This also covers a missing begin tag. The old file held a body for this region but
			// the new text lacks its tags, so the loss is reported.
			if (end < 0) {
				missing.add(region.beginTag);
			} else {
				// Only the first occurrence of each tag is used. The tags stay as generated and
				// only the text between them is replaced.
				result = result.substring(0, begin + region.beginTag.length()) + kept + result.substring(end);
			}
		}
		return result;
	}

	/**
	 * @return the text between the region's tags in a text, or <code>null</code> when it has not got
	 *         them.
	 */
	public static String body(final String text, final TemplateEvaluator.Region region) {
		int begin = text.indexOf(region.beginTag);
		// An empty begin tag would match at 0 in any text, so it counts as absent.
		if (begin < 0 || region.beginTag.length() == 0) {
			return null;
		}
		int from = begin + region.beginTag.length();
		int end = text.indexOf(region.endTag, from);
		return end < 0 ? null : text.substring(from, end);
	}
}
