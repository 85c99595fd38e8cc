/*
 * Robolectric tests of the DogRepository from RepositoryProvider. They run against the API
 * prepared by AppTestSupport.startApi, or against a local HttpServer that serve starts for
 * hand-written answers. Each repository call gives a Single. await subscribes to it and blocks on
 * a latch until one of its callbacks fires; get turns an error into an AssertionError and returns
 * the value, while error returns the failure. The system property dogmob.api.url chooses the
 * server, so tests that change it rely on tearDown stopping the fake server and calling startApi
 * again. The last two tests drive IdlingRegistry's busy count directly.
 */
package es.xunta.dogmob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.exception.DogException;
import app.idling.IdleCallback;
import app.idling.IdlingRegistry;
import app.model.Article;
import app.model.Channel;
import app.model.ChannelType;
import app.model.Diary;
import app.model.Section;
import app.provider.RepositoryProvider;
import app.repository.DogRepository;
import async.Single;

@RunWith(RobolectricTestRunner.class)
public class RemoteDogRepositoryTest {

    /**
     * Created with the test instance, before any test changes dogmob.api.url. Tests that set the
     * property afterwards still use this same instance.
     */
    private final DogRepository repo = RepositoryProvider.getDogService();
    /**
     * Only set by serve; it stays null in tests that use the started API.
     */
    private HttpServer fake;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startApi();
    }

    @After
    public void tearDown() throws Exception {
        if (fake != null) {
            // A zero delay stops the server at once, without waiting for open exchanges.
            fake.stop(0);
        }
        AppTestSupport.startApi();
    }

    /** The calendar's dates of a year: one entry per issue, so a bis day comes twice. */
    @Test
    public void datesForYearListEveryIssue() throws Exception {
        // 2026-01-05 is listed twice, once for the ordinary issue and once for the bis one.
        assertEquals(Arrays.asList("20260105", "20260105", "20261214"), get(repo.getDatesForYear(2026)));
    }

    /** The latest bulletin: the newest diary with its articles and sections (channel upper-cased). */
    @Test
    public void latestDiariesGiveNewestIssue() throws Exception {
        // A single diary comes back: id 103, number 238, published 2026-12-14, which is the last
        // date in the year list of the test above.
        List<Diary> diaries = get(repo.getLatestDiaries("gl"));
        assertEquals(Arrays.asList(103L), each(diaries, Diary::getId));
        Diary diary = diaries.get(0);
        assertEquals(238, (int) diary.getNumber());
        assertEquals(day("2026-12-14"), diary.getPublicationDate());
        assertEquals(Arrays.asList(1301L, 1302L, 1303L, 1304L), each(diary.getArticles(), Article::getId));
        assertEquals(Arrays.asList(1L, 31L, 32L), each(diary.getSections(), Section::getId));
    }

    /** A calendar day gives its ordinary and bis diaries, each with its own articles. */
    @Test
    public void diariesByDateGiveOrdinaryAndBis() throws Exception {
        // The day is built by day(), so it is local midnight. The ordinary diary 101 comes first
        // and the bis diary 102 second.
        List<Diary> diaries = get(repo.getDiariesByDate(day("2026-01-05"), "GL"));
        assertEquals(Arrays.asList(101L, 102L), each(diaries, Diary::getId));
        assertEquals("bis", diaries.get(1).getSuffix());
        assertEquals(Arrays.asList(1201L, 1202L), each(diaries.get(1).getArticles(), Article::getId));
    }

    /**
     * Favourites' listado: parsed articles in the server's order, not the request's nor by date;
     * an empty id set answers an empty list without a request (the server here is unreachable).
     */
    @Test
    public void articlesByIdsKeepServerOrder() throws Exception {
        // The LinkedHashSet fixes the request order as 1001, 1301, 1002. The different answer
        // order, 1301, 1002, 1001, shows that the server's order is kept.
        List<Article> articles = get(repo.getArticlesByIds(new LinkedHashSet<>(Arrays.asList(1001L, 1301L, 1002L))));
        assertEquals(Arrays.asList(1301L, 1002L, 1001L), each(articles, Article::getId));
        Article article = articles.get(0);
        assertEquals("https://gazette.example/dog/2026/12/14/1301.html", article.getUrl());
        assertEquals("Consellería do Medio Rural", article.getOrganism());
        // The article carries its diary and its section as nested objects, read through getDiary
        // and getSection.
        assertEquals(238, (int) article.getDiary().getNumber());
        assertEquals(1L, (long) article.getSection().getId());
        System.setProperty("dogmob.api.url", "http://127.0.0.1:1/api/");
        assertEquals(Collections.emptyList(), get(repo.getArticlesByIds(Collections.emptySet())));
    }

    /** The channel article lists are sorted oldest first; same-day ties keep the server's order. */
    @Test
    public void articleFiltersSortOldestFirst() throws Exception {
        // Each list is compared in full, so an extra, missing or reordered article fails the
        // check.
        assertEquals(Arrays.asList(1002L, 1001L, 1102L, 1301L), each(get(repo.getArticlesByTopic(21L)), Article::getId));
        assertEquals(Arrays.asList(1002L, 1201L, 1302L, 1304L), each(get(repo.getArticlesByRange(12L)), Article::getId));
        assertEquals(Arrays.asList(1002L, 1102L, 1201L, 1202L, 1302L, 1303L, 1304L),
                each(get(repo.getArticlesBySection(3L)), Article::getId));
        assertEquals(Arrays.asList(1002L, 1001L, 1102L, 1202L, 1301L, 1303L),
                each(get(repo.getArticlesByCollective(41L)), Article::getId));
    }

    /** The article page's HTML body and its page number from the metadata. */
    @Test
    public void articleContentAndPageNumber() throws Exception {
        // Only the opening of the HTML body is compared.
        assertTrue(get(repo.getArticleContent(1301L)).startsWith("<p>Apróbase a axuda á vendima"));
        // The page number comes back as a string and is compared as text.
        assertEquals("61201", get(repo.getArticleMetadata(1301L)));
    }

    /** The channels and each channel's sections (with parents), ranges, topics and collectives. */
    @Test
    public void channelsAndTheirLists() throws Exception {
        List<Channel> channels = get(repo.getChannels("gl"));
        // The channel identifiers are checked in order, and the first channel's display name is
        // checked separately.
        assertEquals(Arrays.asList("secciones", "rangos", "temas", "colectivos"), each(channels, Channel::getIdentifier));
        assertEquals("Seccións", channels.get(0).getName());
        List<Section> sections = get(repo.getSectionsByChannel("GL"));
        assertEquals(Arrays.asList(1L, 3L, 31L, 32L), each(sections, Section::getId));
        // A top-level section has a null parent. The third section, 31, has the section named
        // "III. Outras disposicións" as its parent.
        assertNull(sections.get(0).getParent());
        assertEquals("III. Outras disposicións", sections.get(2).getParent().getName());
        assertEquals(Arrays.asList("Decreto", "Orde", "Resolución"), each(get(repo.getRangesByChannel("GL")), ChannelType::getName));
        assertEquals(Arrays.asList(21L, 22L, 23L), each(get(repo.getTopicsByChannel("GL")), ChannelType::getId));
        assertEquals(Arrays.asList(41L, 42L), each(get(repo.getCollectives("GL")), ChannelType::getId));
    }

    /** A section's parent is read one level deep: the parent's own "padre" is not followed. */
    @Test
    public void sectionParentReadOneLevelDeep() throws Exception {
        // Three levels nest through padre: 31 under 3, and 3 under 9.
        serve("{\"secciones\": [{\"id\": 31, \"nombre\": \"A\", \"padre\": {\"id\": 3, \"nombre\": \"B\","
                + " \"padre\": {\"id\": 9, \"nombre\": \"C\"}}}]}");
        Section parent = get(repo.getSectionsByChannel("GL")).get(0).getParent();
        assertEquals(3L, (long) parent.getId());
        assertNull(parent.getParent());
    }

    /** A missing required key, an unparseable date and an unreachable server reach onError. */
    @Test
    public void badAnswersAndUnreachableServerReachOnError() throws Exception {
        // One body answers both requests. The rangos entry has only an id, so the range list fails
        // with a JSONException. The article's fechaPublicacionDiario uses slashes, so the topic
        // list fails with a ParseException.
        serve("{\"rangos\": [{\"id\": 11}], \"articulos\": [{\"id\": 1, \"titulo\": \"T\", \"enlace\": \"E\","
                + " \"numeroDiario\": 1, \"descBisDiario\": \"bis\", \"fechaPublicacionDiario\": \"14/12/2026\","
                + " \"seccion\": {\"id\": 1, \"nombre\": \"S\"}, \"organismo\": {\"nombre\": \"O\"}}]}");
        assertTrue(error(repo.getRangesByChannel("GL")) instanceof JSONException);
        assertTrue(error(repo.getArticlesByTopic(21L)) instanceof ParseException);
        // Checked last, because from here on no request can reach a server until tearDown.
        System.setProperty("dogmob.api.url", "http://127.0.0.1:1/api/");
        assertTrue(error(repo.getChannels("GL")) instanceof DogException);
    }

    /** Busy counting: a request makes IdlingRegistry busy, then idle, telling its listeners. */
    @Test
    public void requestIsCountedAsBusyWork() throws Exception {
        // Starts from idle, so that work left over from an earlier test cannot add calls to the
        // listener.
        AppTestSupport.waitFor(() -> !IdlingRegistry.isBusy());
        // Synchronized because the test does not fix which thread calls the listener.
        List<Boolean> states = Collections.synchronizedList(new ArrayList<>());
        IdleCallback listener = () -> states.add(IdlingRegistry.isBusy());
        IdlingRegistry.addListener(listener);
        try {
            get(repo.getArticleMetadata(1001L));
        } finally {
            // Removed in finally, so the listener does not stay in the static registry after the
            // test.
            IdlingRegistry.removeListener(listener);
        }
        // Exactly two notifications are expected: one when the request begins, seeing busy, and
        // one when it ends, seeing idle.
        assertEquals(Arrays.asList(true, false), states);
        assertFalse(IdlingRegistry.isBusy());
    }

    /** The busy count stays exact while work begins and ends on several threads at once. */
    @Test
    public void busyCountIsExactAcrossThreads() throws Exception {
        AppTestSupport.waitFor(() -> !IdlingRegistry.isBusy());
        Runnable work = () -> {
            // Each thread does 200000 begin/end pairs, 400000 in all, so after both threads join
            // the count must be back at zero.
            for (int i = 0; i < 200000; i++) {
                IdlingRegistry.beginWork();
                IdlingRegistry.endWork();
            }
        };
        Thread first = new Thread(work);
        Thread second = new Thread(work);
        first.start();
        second.start();
        first.join();
        second.join();
        // One further begin must then read busy, and its end must read idle. A count left above
        // zero would keep the registry busy after endWork.
        IdlingRegistry.beginWork();
        assertTrue(IdlingRegistry.isBusy());
        IdlingRegistry.endWork();
        assertFalse(IdlingRegistry.isBusy());
    }

    /** Points the app at a local server that answers every path with the body. */
    private void serve(String body) throws Exception {
        // Port 0 lets the system pick a free port, which getAddress reads back when the URL is
        // built.
        fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The context "/" matches every request path, so any repository call receives this body.
        fake.createContext("/", ex -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, which differs from the string length when the
            // body has accented characters.
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        });
        fake.start();
        // The URL has no api/ segment. The prefix does not matter, since every path gets the same
        // answer.
        System.setProperty("dogmob.api.url", "http://127.0.0.1:" + fake.getAddress().getPort() + "/");
    }

    private static Date day(String text) throws ParseException {
        // Parsed in the default time zone, giving local midnight of that day.
        return new SimpleDateFormat("yyyy-MM-dd").parse(text);
    }

    /**
     * Maps each element through f, so lists of ids or names can be compared with Arrays.asList.
     */
    private static <T> List<Object> each(List<T> list, Function<T, Object> f) {
        return list.stream().map(f).collect(Collectors.toList());
    }

    /** Subscribes and waits: [value, error]. */
    private static Object[] await(Single<?> single) throws InterruptedException {
        // Slot 0 takes the value and slot 1 the error; each callback fills its own slot.
        Object[] out = new Object[2];
        CountDownLatch done = new CountDownLatch(1);
        single.subscribe(value -> {
            out[0] = value;
            done.countDown();
        }, error -> {
            out[1] = error;
            done.countDown();
        });
        // Either callback counts the latch down. If neither fires within 10 seconds, the assertion
        // fails the test instead of blocking forever.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return out;
    }

    @SuppressWarnings("unchecked")
    private static <T> T get(Single<T> single) throws InterruptedException {
        Object[] out = await(single);
        if (out[1] != null) {
            // The error becomes the AssertionError's cause, so the test report shows the
            // repository's exception.
            throw new AssertionError(out[1]);
        }
        return (T) out[0];
    }

    private static Throwable error(Single<?> single) throws InterruptedException {
        // Null when the Single succeeded, which then fails the callers' instanceof checks.
        return (Throwable) await(single)[1];
    }
}
