/*
 * Part of the server stand-in (see StubServer).
 */
package com.lzx.jipeihao.stub;

class AccountApi {

    static void register(final StubServer s) {
    }
}
