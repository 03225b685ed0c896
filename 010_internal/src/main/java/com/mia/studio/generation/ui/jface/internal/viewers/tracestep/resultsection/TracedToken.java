package com.mia.studio.generation.ui.jface.internal.viewers.tracestep.resultsection;

import org.eclipse.jface.text.rules.Token;

/**
 * This represents a token which keeps the offset and length associated to this
 * token.
 */
public class TracedToken extends Token {

	/**
	 * The token offset.
	 */
	private int fOffset;

	/**
	 * The token length.
	 */
	private int fLength;

	/**
	 * Creates a new instance of token.
	 * 
	 * @param data
	 *            the data corresponding to the token
	 * @param offset
	 *            to the offset of the token
	 * @param length
	 *            the length of token
	 */
	public TracedToken(Object data, int offset, int length) {
		super(data);
		fOffset = offset;
		fLength = length;
	}

	/**
	 * Provides the offset.
	 * 
	 * @return the offset
	 */
	public int getOffset() {
		return fOffset;
	}

	/**
	 * Changes the offset.
	 * 
	 * @param offset
	 *            the offset to set
	 */
	public void setOffset(int offset) {
		this.fOffset = offset;
	}

	/**
	 * Provides the length.
	 * 
	 * @return the length
	 */
	public int getLength() {
		return fLength;
	}

	/**
	 * Changes the length.
	 * 
	 * @param length
	 *            the length to set
	 */
	public void setLength(int length) {
		this.fLength = length;
	}

	/**
	 * Returns the end offset.
	 * 
	 * @return the end offset.
	 */
	public int getEndOffset() {
		// The end offset is inclusive. For example, offset 5 with length 3 ends at 7, and a
		// zero-length token ends at offset - 1.
		return (fOffset + fLength) - 1;
	}

	/**
	 * (@inheritDoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// The output looks like "atOnLink - offset: 5, length: 3".
		final StringBuilder str = new StringBuilder();
		str.append(getData());
		str.append(" - ");
		str.append("offset: ");
		str.append(getOffset());
		str.append(", ");

		str.append("length: ");
		str.append(getLength());

		return str.toString();
	}

	/**
	 * Merges a set of tokens in on token.
	 * 
	 * @param data
	 *            the data to associate to resulting token
	 * @param token
	 *            the token to merge
	 * @param otherToken
	 *            the other token to merge
	 * @return the token which merges the given two tokens.
	 */
	public static TracedToken merge(Object data, TracedToken token,
			TracedToken otherToken) {
		// The result spans from the first token's start to the end of the other token, covering
		// any gap between them. The other token must not start before the first, or the length
		// shrinks or goes negative. The data is taken from the argument, not from either token.
		return new TracedToken(data, token.getOffset(), otherToken.getOffset()
				+ otherToken.getLength() - token.getOffset());
	}
}
