package com.belbelio.update.monitor;

import com.belbelio.update.Product;

import java.io.InputStream;

/**
 * Implementations read the stream but do not close it. The caller closes it.
 */
public interface ProductDefinitionParser
{
    /**
     * Parse the input stream and return the contents as
     * a Product object. Throws a ParseException if there
     * are any problems parsing.
     */
    Product parse(InputStream input) throws ParseException;
}
