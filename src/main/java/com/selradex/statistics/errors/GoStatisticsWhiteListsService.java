/*
 * Loads four whitelists from text resources under /statistics/ on the classpath and keeps them for
 * later readers. Two are JSON files read as maps from string to string list, each wrapped in a
 * GoErrorRegexDictionary. The other two are plain-text files turned into sets of escaped lines.
 * Until init() runs, and for any resource that fails to load, the getters return empty defaults.
 * All field access is synchronized, so a reader never sees a value while init() is assigning it.
 */
package com.selradex.statistics.errors;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.intellij.internal.statistic.eventLog.StatisticsEventEscaper;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ResourceUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

public class GoStatisticsWhiteListsService {
    private static final String COMPILATION_ERRORS_DICTIONARY_ID = "dictionary.go.compiler.errors";
    private static final String RUNTIME_ERRORS_DICTIONARY_ID = "dictionary.go.runtime.errors";
    private static final String INSPECTION_PROBLEMS_SET_ID = "inspection.problems";
    private static final String IMPORTS_SET_ID = "awesome.go.packages";
    private static final Logger LOG = Logger.getInstance(GoStatisticsWhiteListsService.class);
    /**
     * One shared empty dictionary serves as the default for both dictionary fields, so their
     * getters never return null.
     */
    private static final GoErrorRegexDictionary EMPTY = new GoErrorRegexDictionary(Collections.emptyMap());
    @NotNull private GoErrorRegexDictionary myCompilationErrorsDictionary = EMPTY;
    @NotNull private GoErrorRegexDictionary myRuntimeErrorsDictionary = EMPTY;
    @NotNull private Set<String> myInspectionProblemsSet = Collections.emptySet();
    @NotNull private Set<String> myImportsSet = Collections.emptySet();

    public static GoStatisticsWhiteListsService getInstance() {
        return ServiceManager.getService(GoStatisticsWhiteListsService.class);
    }

    /**
     * Instances come from getInstance(), which asks the platform ServiceManager for the registered
     * service.
     */
    private GoStatisticsWhiteListsService() {}

    /**
     * Each resource has its own try block, so one missing or malformed file only logs a warning
     * and does not stop the rest. A field is assigned only after its load succeeds, so on failure
     * it keeps its previous value. Calling init() again reloads every resource.
     */
    public synchronized void init() {
        try {
            myCompilationErrorsDictionary = new GoErrorRegexDictionary(loadDictionary(COMPILATION_ERRORS_DICTIONARY_ID));
        }
        catch (IOException e) {
            LOG.warn(e);
        }
        try {
            myRuntimeErrorsDictionary = new GoErrorRegexDictionary(loadDictionary(RUNTIME_ERRORS_DICTIONARY_ID));
        }
        catch (IOException e) {
            LOG.warn(e);
        }
        try {
            myInspectionProblemsSet = loadSet(INSPECTION_PROBLEMS_SET_ID);
        }
        catch (IOException e) {
            LOG.warn(e);
        }
        try {
            myImportsSet = loadSet(IMPORTS_SET_ID);
        }
        catch (IOException e) {
            LOG.warn(e);
        }
    }

    @NotNull
    public synchronized GoErrorRegexDictionary getCompilationErrorsDictionary() {
        return myCompilationErrorsDictionary;
    }

    @NotNull
    public synchronized GoErrorRegexDictionary getRuntimeErrorsDictionary() {
        return myRuntimeErrorsDictionary;
    }

    @NotNull
    public synchronized Set<String> getInspectionProblemsSet() {
        return myInspectionProblemsSet;
    }

    @NotNull
    public synchronized Set<String> getImportsSet() {
        return myImportsSet;
    }

    @NotNull
    private static Map<String, List<String>> loadDictionary(@NotNull String id) throws IOException {
        String content = loadResourceText(id + ".json");
        try {
            Type mapType = new TypeToken<Map<String, List<String>>>(){}.getType();
            Map<String, List<String>> dictionary = new GsonBuilder().create().fromJson(content, mapType);
            // Gson returns null instead of throwing when the input holds no JSON value, such as an
            // empty file. Turning that into an IOException means init() handles it like any other
            // load failure.
            if (dictionary == null) {
                throw new IOException("Unexpected dictionary format");
            }
            return dictionary;
        }
        catch (JsonParseException e) {
            // A parse error is rethrown as an IOException, so init() needs only one catch clause
            // per resource.
            throw new IOException("Failed to parse dictionary", e);
        }
    }

    @NotNull
    private static String loadResourceText(@NotNull String fileName) throws IOException {
        // The resource path is "/statistics/" plus the file name. For example, the compilation
        // dictionary is read from /statistics/dictionary.go.compiler.errors.json.
        InputStream stream = ResourceUtil.getResourceAsStream(GoStatisticsWhiteListsService.class, "/statistics/", fileName);
        if (stream == null) {
            throw new IOException("Failed to read dictionary resource");
        }
        return ResourceUtil.loadText(stream);
    }

    @NotNull
    private static Set<String> loadSet(@NotNull String id) throws IOException {
        String text = loadResourceText(id + ".txt");
        String[] lines = StringUtil.splitByLines(text);
        // Every line is passed through StatisticsEventEscaper.escape, so the set holds escaped
        // forms. Collecting into a Set drops duplicate lines.
        return Stream.of(lines).map(StatisticsEventEscaper::escape).collect(Collectors.toSet());
    }
}
