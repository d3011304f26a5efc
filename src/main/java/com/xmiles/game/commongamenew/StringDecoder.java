/*
 * decode returns its argument unchanged, null included.
 */
package com.xmiles.game.commongamenew;

/**
 * @desc: 字符串解码；本构建中隐藏的字符串保持原样返回
 */
public final class StringDecoder {

    public static String decode(String value) {
        return value;
    }
}
