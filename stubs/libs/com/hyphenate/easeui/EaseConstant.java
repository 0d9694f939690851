package com.hyphenate.easeui;

/**
 * Stand-in for the chat UI kit's EaseConstant, which the app's Constant extends.
 */
public class EaseConstant {
}
