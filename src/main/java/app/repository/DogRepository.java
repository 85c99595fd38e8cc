/*
 * Declares the read queries made against the gazette service: publication dates by year, diaries,
 * article lists grouped several ways, one article's content and metadata, and the catalogues of
 * each channel.
 */
package app.repository;

import java.util.Date;
import java.util.List;
import java.util.Set;

import app.model.Article;
import app.model.Channel;
import app.model.ChannelTypeItem;
import app.model.Diary;
import app.model.Range;
import app.model.Section;
import app.model.Topic;

import async.Single;

/**
 * Remote source of the gazette content. Each query returns its result wrapped in a Single.
 * RemoteDogRepository upper-cases the channel and environment arguments before using them.
 */
public interface DogRepository {

    Single<List<String>> getDatesForYear(int year);

    /**
     * RemoteDogRepository answers an empty set with an empty list without any request, and keeps
     * the service's order instead of sorting by date.
     */
    Single<List<Article>> getArticlesByIds(Set<Long> ids);

    Single<List<Article>> getArticlesByTopic(Long topicId);

    Single<String> getArticleContent(Long id);

    /**
     * In RemoteDogRepository the string is only the numeroPagina field of the metadata.
     */
    Single<String> getArticleMetadata(Long id);

    Single<List<Diary>> getDiariesByDate(Date date, String channel);

    Single<List<Topic>> getTopicsByChannel(String channel);

    Single<List<Section>> getSectionsByChannel(String channel);

    Single<List<Diary>> getLatestDiaries(String channel);

    Single<List<Article>> getArticlesByRange(Long id);

    Single<List<Range>> getRangesByChannel(String channel);

    Single<List<Article>> getArticlesBySection(Long id);

    Single<List<Article>> getArticlesByCollective(Long id);

    Single<List<Channel>> getChannels(String environment);

    Single<List<ChannelTypeItem>> getCollectives(String channel);
}
