/*
 * Implements DogRepository against a JSON HTTP service. Each public query builds its path with
 * buildUrl, gets a Single from fetchText that downloads the body through HttpFetcher, and maps
 * that text through one parse method. The parsers use org.json getters that throw, and
 * SimpleDateFormat.parse, so a missing key, a wrong type or a malformed date raises JSONException
 * or ParseException instead of giving a partial result. The listings by topic, section, range and
 * collective sort articles by diary publication date; the listing by ids keeps the service's
 * order.
 */
package app.provider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.Article;
import app.model.Channel;
import app.model.ChannelTypeItem;
import app.model.Diary;
import app.model.Range;
import app.model.Section;
import app.model.Topic;

import app.idling.HttpFetcher;
import app.repository.DogRepository;

import schedulers.Schedulers;

import app.util.IdJoiner;

import async.Callback;
import async.Single;

class RemoteDogRepository implements DogRepository {

    /**
     * Adapts the blocking downloadInto to a Single and asks for it to run on Schedulers.io(),
     * because fetchContent blocks until a response arrives or a timeout expires.
     */
    private Single<String> fetchText(String url) {

        return Single.create((Callback<String> callback) -> downloadInto(url, callback)).subscribeOn(Schedulers.io());
    }

    /**
     * Segments are appended as they are, with no separator and no URL encoding, so callers supply
     * the slashes. For example, ("articulos/", "42", "/contenido") gives the base followed by
     * "articulos/42/contenido". The base is the system property dogmob.api.url where it is set (a
     * replacement of the service on this machine), else the service's own.
     */
    private String buildUrl(String... args) {
        StringBuilder url = new StringBuilder(System.getProperty("dogmob.api.url", "https://gazette.example/api/"));
        for (String seg : args) {
            url.append(seg);
        }

        return url.toString();
    }

    /**
     * Exceptions from the fetch and from the callback calls in the try all go to callback.onError.
     */
    private static void downloadInto(String url, Callback<String> callback) {

        String text;
        try {
            // HttpFetcher has already logged any fetch failure and wrapped it in DogException, so
            // that is what onError receives.
            text = new HttpFetcher(url).fetchContent();
            callback.onSuccess(text);
            callback.onComplete();
        } catch (Exception error) {
            callback.onError(error);
        }
    }

    /**
     * Sort key for parseSortedArticlesByCollective. parseArticle always sets a diary whose date
     * came from a successful parse, so the comparator is not given a null date from these lists.
     */
    private static Date getArticleDate(Article article) {

        return article.getDiary().getPublicationDate();
    }

    private List<Article> parseSortedArticlesByCollective(final String responseBody)
            throws ParseException, JSONException {

        final JSONObject responseJson = new JSONObject(responseBody);
        final JSONArray articlesJson = responseJson.getJSONArray("articulos");

        final List<Article> articles = new ArrayList<>();
        for (int i = 0; i < articlesJson.length(); i++) {
            articles.add(parseArticle(articlesJson.getJSONObject(i)));
        }

        // Dates ascend, oldest first, and stream sorting is stable, so articles sharing a date
        // keep the service's order. For example, articles dated day 3, day 1 and day 3 come out as
        // 1, 3, 3, with the two day-3 articles in their original order.
        return articles.stream().sorted(Comparator.comparing(RemoteDogRepository::getArticleDate))
                .collect(Collectors.toList());
    }

    /**
     * Unsorted listing used by getArticlesByIds; the result follows the order of the articulos
     * array.
     */
    private List<Article> parseArticles(final String responseBody) throws ParseException, JSONException {

        final JSONObject responseJson = new JSONObject(responseBody);
        final JSONArray articlesJson = responseJson.getJSONArray("articulos");
        final List<Article> articles = new ArrayList<>();
        for (int i = 0; i < articlesJson.length(); i++) {
            articles.add(parseArticle(articlesJson.getJSONObject(i)));
        }

        return articles;
    }

    /**
     * Sort key for parseSortedArticlesByRange; it reads the same diary publication date as the
     * other three sort keys.
     */
    private static Date getRangeArticleDate(Article article) {

        return article.getDiary().getPublicationDate();
    }

    private List<Article> parseSortedArticlesByRange(final String responseBody)
            throws ParseException, JSONException {

        final JSONObject responseJson = new JSONObject(responseBody);
        final JSONArray articlesJson = responseJson.getJSONArray("articulos");

        final List<Article> articles = new ArrayList<>();
        for (int i = 0; i < articlesJson.length(); i++) {
            articles.add(parseArticle(articlesJson.getJSONObject(i)));
        }

        // Ascending by diary date, with ties left in service order, as in the collective listing.
        return articles.stream().sorted(Comparator.comparing(RemoteDogRepository::getRangeArticleDate))
                .collect(Collectors.toList());
    }

    private List<Article> parseSortedArticlesBySection(final String responseBody)
            throws ParseException, JSONException {

        final JSONObject responseJson = new JSONObject(responseBody);
        final JSONArray articlesJson = responseJson.getJSONArray("articulos");

        final List<Article> articles = new ArrayList<>();
        for (int i = 0; i < articlesJson.length(); i++) {
            articles.add(parseArticle(articlesJson.getJSONObject(i)));
        }

        // Same ordering as the range and collective listings, keyed by getSectionArticleDate.
        return articles.stream().sorted(Comparator.comparing(RemoteDogRepository::getSectionArticleDate))
                .collect(Collectors.toList());
    }

    /**
     * Sort key for parseSortedArticlesBySection.
     */
    private static Date getSectionArticleDate(Article article) {

        return article.getDiary().getPublicationDate();
    }

    /**
     * Sort key for parseSortedArticlesByTopic.
     */
    private static Date getTopicArticleDate(Article article) {

        return article.getDiary().getPublicationDate();
    }

    private List<Article> parseSortedArticlesByTopic(final String responseBody)
            throws ParseException, JSONException {

        final JSONObject responseJson = new JSONObject(responseBody);
        final JSONArray articlesJson = responseJson.getJSONArray("articulos");

        final List<Article> articles = new ArrayList<>();
        for (int i = 0; i < articlesJson.length(); i++) {
            articles.add(parseArticle(articlesJson.getJSONObject(i)));
        }

        // Same ascending, stable date ordering as the other sorted listings.
        return articles.stream().sorted(Comparator.comparing(RemoteDogRepository::getTopicArticleDate))
                .collect(Collectors.toList());
    }

    /**
     * The entries of availableDates are kept as the service's strings and not parsed into dates.
     */
    private static List<String> parseAvailableDates(String responseBody) throws JSONException {

        final JSONObject responseJson = new JSONObject(responseBody);
        final List<String> dates = new ArrayList<>();
        final JSONArray datesJson = responseJson.getJSONArray("availableDates");
        for (int i = 0; i < datesJson.length(); i++) {
            // A non-string entry throws ClassCastException, not JSONException.
            dates.add((String) datesJson.get(i));
        }

        return dates;
    }

    private static List<Channel> parseChannels(String responseBody) throws JSONException {

        final JSONObject responseJson = new JSONObject(responseBody);
        final List<Channel> channels = new ArrayList<>();
        final JSONArray channelsJson = responseJson.getJSONArray("canales");
        for (int i = 0; i < channelsJson.length(); i++) {
            // Each entry must be a JSON object; the cast throws ClassCastException otherwise,
            // where getJSONObject would throw JSONException.
            JSONObject channelItem = (JSONObject) channelsJson.get(i);
            final Channel entry = new Channel();
            // Channels keep their identifier as text, while collectives, ranges and topics read a
            // numeric id with getLong.
            entry.setIdentifier(channelItem.getString("identificador"));
            entry.setName(channelItem.getString("nombre"));
            channels.add(entry);
        }

        return channels;
    }

    private static List<ChannelTypeItem> parseCollectives(String responseBody) throws JSONException {

        final JSONObject responseJson = new JSONObject(responseBody);
        final List<ChannelTypeItem> collectives = new ArrayList<>();
        final JSONArray collectivesJson = responseJson.getJSONArray("colectivos");
        for (int i = 0; i < collectivesJson.length(); i++) {
            final ChannelTypeItem collective = new ChannelTypeItem();
            final JSONObject collectiveJson = collectivesJson.getJSONObject(i);
            // getLong throws JSONException when id is missing or not numeric, which fails the
            // whole list.
            collective.setId(collectiveJson.getLong("id"));
            collective.setName(collectiveJson.getString("nombre"));
            collectives.add(collective);
        }

        return collectives;
    }

    /**
     * Used by getDiariesByDate; each entry of diarios is parsed in full by parseDiary.
     */
    private List<Diary> parseDiaries(String responseBody) throws ParseException, JSONException {

        final JSONObject responseJson = new JSONObject(responseBody);
        final List<Diary> diaries = new ArrayList<>();
        final JSONArray diariesJson = responseJson.getJSONArray("diarios");
        for (int i = 0; i < diariesJson.length(); i++) {
            diaries.add(parseDiary(diariesJson.getJSONObject(i)));
        }

        return diaries;
    }

    /**
     * Parses the same diarios layout as parseDiaries, for getLatestDiaries.
     */
    private List<Diary> parseLatestDiaries(String responseBody) throws ParseException, JSONException {

        final JSONObject responseJson = new JSONObject(responseBody);
        final List<Diary> diaries = new ArrayList<>();
        final JSONArray diariesJson = responseJson.getJSONArray("diarios");
        for (int i = 0; i < diariesJson.length(); i++) {
            diaries.add(parseDiary(diariesJson.getJSONObject(i)));
        }

        return diaries;
    }

    /**
     * Only numeroPagina is read; the rest of the metadata object is discarded.
     */
    private static String parsePageNumber(String responseBody) throws JSONException {

        return new JSONObject(responseBody).getString("numeroPagina");
    }

    /**
     * Each range needs both id and nombre; a missing one fails the whole list.
     */
    private static List<Range> parseRanges(String responseBody) throws JSONException {

        final JSONObject responseJson = new JSONObject(responseBody);
        final List<Range> ranges = new ArrayList<>();
        final JSONArray rangesJson = responseJson.getJSONArray("rangos");
        for (int i = 0; i < rangesJson.length(); i++) {
            final Range range = new Range();
            final JSONObject rangeJson = rangesJson.getJSONObject(i);
            range.setId(rangeJson.getLong("id"));
            range.setName(rangeJson.getString("nombre"));
            ranges.add(range);
        }

        return ranges;
    }

    /**
     * Each entry goes through parseSection, so sections here also carry a parent when padre is
     * set.
     */
    private List<Section> parseSections(String responseBody) throws JSONException {

        final JSONObject responseJson = new JSONObject(responseBody);
        final List<Section> sections = new ArrayList<>();
        final JSONArray sectionsJson = responseJson.getJSONArray("secciones");
        for (int i = 0; i < sectionsJson.length(); i++) {
            sections.add(parseSection(sectionsJson.getJSONObject(i)));
        }

        return sections;
    }

    /**
     * Topics need both a numeric id and a nombre in every entry.
     */
    private static List<Topic> parseTopics(String responseBody) throws JSONException {

        final JSONObject responseJson = new JSONObject(responseBody);
        final List<Topic> topics = new ArrayList<>();
        final JSONArray topicsJson = responseJson.getJSONArray("temas");
        for (int i = 0; i < topicsJson.length(); i++) {
            final Topic topic = new Topic();
            final JSONObject topicJson = topicsJson.getJSONObject(i);
            topic.setId(topicJson.getLong("id"));
            topic.setName(topicJson.getString("nombre"));
            topics.add(topic);
        }

        return topics;
    }

    /**
     * Builds an article together with its own Diary, filled from the flat fields numeroDiario,
     * descBisDiario and fechaPublicacionDiario. That Diary gets no id and no article or section
     * lists.
     */
    private Article parseArticle(final JSONObject articleJson) throws ParseException, JSONException {

        // A new SimpleDateFormat for each call, because one instance must not be shared between
        // threads without locking.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        final Article article = new Article(articleJson.getLong("id"));
        article.setTitle(articleJson.getString("titulo"));
        article.setLink(articleJson.getString("enlace"));

        final Diary diary = new Diary();
        diary.setNumber(articleJson.getInt("numeroDiario"));
        diary.setBisDescription(articleJson.getString("descBisDiario"));
        // The pattern has no time part, so the date is midnight of that day in the default time
        // zone. Parsing is lenient, so an out-of-range month or day rolls over instead of failing.
        diary.setPublicationDate(sdf.parse(articleJson.getString("fechaPublicacionDiario")));
        article.setDiary(diary);

        final JSONObject sectionJson = articleJson.getJSONObject("seccion");
        article.setSection(parseSection(sectionJson));

        // Only the organism's name is kept.
        final JSONObject organismJson = articleJson.getJSONObject("organismo");
        article.setOrganism(parseOrganism(organismJson));

        return article;
    }

    /**
     * Parses a full diary with its own id, number, bis description and date, plus nested articulos
     * and secciones arrays; if either array is missing, JSONException is thrown.
     */
    private Diary parseDiary(JSONObject diaryJson) throws ParseException, JSONException {

        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        final Diary diary = new Diary();
        diary.setId(diaryJson.getLong("id"));
        diary.setNumber(diaryJson.getInt("numero"));
        diary.setBisDescription(diaryJson.getString("descBis"));
        diary.setPublicationDate(sdf.parse(diaryJson.getString("fechaPublicacion")));

        final List<Article> articles = new ArrayList<>();
        final JSONArray articlesJson = diaryJson.getJSONArray("articulos");
        for (int i = 0; i < articlesJson.length(); i++) {
            final JSONObject articleJson = articlesJson.getJSONObject(i);
            // Each article keeps the separate Diary that parseArticle builds from the article's
            // own fields; it holds no reference to the diary being parsed here.
            final Article article = parseArticle(articleJson);

            final JSONObject sectionJson = articleJson.getJSONObject("seccion");
            article.setSection(parseSection(sectionJson));

            final JSONObject organismJson = articleJson.getJSONObject("organismo");
            article.setOrganism(parseOrganism(organismJson));
            articles.add(article);
        }

        final List<Section> sections = new ArrayList<>();
        final JSONArray sectionsJson = diaryJson.getJSONArray("secciones");
        for (int i = 0; i < sectionsJson.length(); i++) {
            sections.add(parseSection(sectionsJson.getJSONObject(i)));
        }

        diary.setArticles(articles);
        diary.setSections(sections);
        return diary;
    }

    private String parseOrganism(JSONObject organismJson) throws JSONException {
        return organismJson.getString("nombre");
    }

    /**
     * The parent is read one level deep only: its own padre is ignored. isNull treats a missing
     * padre the same as an explicit null.
     */
    private Section parseSection(JSONObject sectionJson) throws JSONException {
        final Section section = new Section();
        section.setId(sectionJson.getLong("id"));
        section.setName(sectionJson.getString("nombre"));
        if (!sectionJson.isNull("padre")) {
            Section parent = new Section();
            JSONObject parentSection = sectionJson.getJSONObject("padre");
            parent.setId(parentSection.getLong("id"));
            parent.setName(parentSection.getString("nombre"));
            section.setParent(parent);
        }
        return section;
    }

    @Override
    public Single<List<String>> getDatesForYear(int year) {
        // The year is written as a plain decimal number after dogs/year/.
        return fetchText(buildUrl("dogs/year/", String.valueOf(year))).map(RemoteDogRepository::parseAvailableDates);
    }

    @Override
    public Single<List<Article>> getArticlesByIds(Set<Long> ids) {
        // An empty id set is answered at once with an empty list, and no request is made.
        if (ids.isEmpty()) {
            return Single.just(Collections.emptyList());
        }
        return fetchText(buildUrl("articulos/listado/", IdJoiner.join(ids))).map(this::parseArticles);
    }

    @Override
    public Single<List<Article>> getArticlesByTopic(Long id) {
        // A null id throws NullPointerException here, while the query is being built and not
        // through the Single. The same holds for each id.toString() and channel.toUpperCase() call
        // below.
        return fetchText(buildUrl("articulos/tema/", id.toString())).map(this::parseSortedArticlesByTopic);
    }

    @Override
    public Single<String> getArticleContent(Long id) {
        // Returns the raw body text without parsing it.
        return fetchText(buildUrl("articulos/", id.toString(), "/contenido"));
    }

    @Override
    public Single<String> getArticleMetadata(Long id) {
        return fetchText(buildUrl("articulos/", id.toString(), "/metadata")).map(RemoteDogRepository::parsePageNumber);
    }

    @Override
    public Single<List<Diary>> getDiariesByDate(Date date, String channel) {
        // The date is formatted in the default time zone, so the path names the local calendar day
        // of the given instant.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String datestr = sdf.format(date);
        // toUpperCase uses the default locale; for example, channel gl gives the path dog/
        // followed by the date and /GL.
        return fetchText(buildUrl("dog/", datestr, "/", channel.toUpperCase())).map(this::parseDiaries);
    }

    @Override
    public Single<List<Topic>> getTopicsByChannel(String channel) {
        return fetchText(buildUrl("canales/temas/", channel.toUpperCase())).map(RemoteDogRepository::parseTopics);
    }

    @Override
    public Single<List<Section>> getSectionsByChannel(String channel) {
        return fetchText(buildUrl("canales/secciones/", channel.toUpperCase())).map(this::parseSections);
    }

    @Override
    public Single<List<Diary>> getLatestDiaries(String channel) {
        // Parsed with the same diary layout as getDiariesByDate, through parseLatestDiaries.
        return fetchText(buildUrl("latest/", channel.toUpperCase())).map(this::parseLatestDiaries);
    }

    @Override
    public Single<List<Article>> getArticlesByRange(Long id) {
        return fetchText(buildUrl("articulos/rango/", id.toString())).map(this::parseSortedArticlesByRange);
    }

    @Override
    public Single<List<Range>> getRangesByChannel(String channel) {
        // Ranges for the channel, each with a numeric id and a name.
        return fetchText(buildUrl("canales/rangos/", channel.toUpperCase())).map(RemoteDogRepository::parseRanges);
    }

    @Override
    public Single<List<Article>> getArticlesBySection(Long id) {
        return fetchText(buildUrl("articulos/seccion/", id.toString())).map(this::parseSortedArticlesBySection);
    }

    @Override
    public Single<List<Article>> getArticlesByCollective(Long id) {
        return fetchText(buildUrl("articulos/colectivo/", id.toString())).map(this::parseSortedArticlesByCollective);
    }

    @Override
    public Single<List<Channel>> getChannels(String environment) {
        // The argument here names an environment, not a channel, and canales/ followed by its
        // upper-cased form lists that environment's channels.
        return fetchText(buildUrl("canales/", environment.toUpperCase())).map(RemoteDogRepository::parseChannels);
    }

    @Override
    public Single<List<ChannelTypeItem>> getCollectives(String channel) {
        // Collectives for the channel, parsed from the colectivos array into ChannelTypeItem
        // entries.
        return fetchText(buildUrl("canales/colectivos/", channel.toUpperCase())).map(RemoteDogRepository::parseCollectives);
    }
}
