/*
 * Part of the server stand-in (see StubServer).
 */
package com.lzx.jipeihao.stub;

class CatalogueApi {

    static void register(final StubServer s) {
    }
}
