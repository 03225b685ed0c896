package com.mia.openapi.oem;

import java.io.OutputStream;

/**
 * The streams an engine writes its messages, errors and evaluation output to.
 */
public interface LogManager {

	/** @return the stream of messages */
	OutputStream getOutStream();

	/** @return the stream of errors */
	OutputStream getErrStream();

	/** @return the stream of evaluation output */
	OutputStream getEvaluationStream();

	/** @param value the stream of messages */
	void setOutStream(OutputStream value);

	/** @param value the stream of errors */
	void setErrStream(OutputStream value);

	/** @param value the stream of evaluation output */
	void setEvaluationStream(OutputStream value);
}
