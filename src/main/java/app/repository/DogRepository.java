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

import v2.b_2;

/**
 * Remote source of the gazette content. Each query returns its result wrapped in b_2.
 * RemoteDogRepository upper-cases the channel and environment arguments before using them.
 */
public interface DogRepository {

    b_2<List<String>> getDatesForYear(int year);

    /**
     * An empty id set gives an empty list without any request.
     */
    b_2<List<Article>> getArticlesByIds(Set<Long> ids);

    b_2<List<Article>> getArticlesByTopic(Long topicId);

    b_2<String> getArticleContent(Long id);

    b_2<String> getArticleMetadata(Long id);

    b_2<List<Diary>> getDiariesByDate(Date date, String channel);

    b_2<List<Topic>> getTopicsByChannel(String channel);

    b_2<List<Section>> getSectionsByChannel(String channel);

    b_2<List<Diary>> getLatestDiaries(String channel);

    b_2<List<Article>> getArticlesByRange(Long id);

    b_2<List<Range>> getRangesByChannel(String channel);

    b_2<List<Article>> getArticlesBySection(Long id);

    b_2<List<Article>> getArticlesByCollective(Long id);

    b_2<List<Channel>> getChannels(String environment);

    b_2<List<ChannelTypeItem>> getCollectives(String channel);
}
