/*
 * Typed list of news_article records; getNew gives data_collection a fresh news_article whenever
 * it needs one.
 */
package uk.co.telmerix.telmerix.core.api.data.collection;

import uk.co.telmerix.telmerix.core.api.data.data_collection;
import uk.co.telmerix.telmerix.core.api.data.record.news_article;

public class news_articles extends data_collection<news_article> {
    @Override
    protected news_article getNew() { return new news_article(); }
}
