/*
 * Urls built once, when the class loads, from SERVER, so the bookstore.server property must be set
 * before the class is first used.
 */
package com.qd.smreader;

public final class ServerUrls {
    /**
     * The shop's server; the system property bookstore.server points it elsewhere.
     */
    public static final String SERVER = System.getProperty("bookstore.server", "http://localhost:8089/");
    public static final String VISIT_PREFIX = SERVER + "visit?url=";
    public static final String BOOK_SHOP_HOME = SERVER + "service?act=3001";
}
