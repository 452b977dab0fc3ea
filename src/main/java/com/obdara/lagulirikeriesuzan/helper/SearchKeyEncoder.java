package com.obdara.lagulirikeriesuzan.helper;

import java.util.Locale;

/**
 * The search key that the server takes: the query as a slug, "Sayang Aku" becomes "sayang-aku".
 */
public class SearchKeyEncoder
{
    /**
     * Each run of other characters, non-ASCII letters included, becomes one dash: "  Rindu, Malam!
     * " gives "rindu-malam".
     */
    public static String encode(String query)
    { return query.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", ""); }
}
