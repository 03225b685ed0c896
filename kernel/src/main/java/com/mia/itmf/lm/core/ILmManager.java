package com.mia.itmf.lm.core;

/**
 * A licence manager: the licence server (or key directory) that licences are asked to. It is made
 * and used through com.mia.core.lm.LmUtil.
 */
public interface ILmManager {
}
