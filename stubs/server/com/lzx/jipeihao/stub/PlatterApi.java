/*
 * Part of the server stand-in (see StubServer).
 */
package com.lzx.jipeihao.stub;

class PlatterApi {

    static void register(final StubServer s) {
    }
}
