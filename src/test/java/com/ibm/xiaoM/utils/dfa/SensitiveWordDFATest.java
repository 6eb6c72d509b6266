/*
 * Tests SensitiveWordDFA built over a supplier of the words list, so load can add words and call
 * reloadMap to rebuild the matcher. A space inside a word does not stop a match. MIN_MATCH_TYPE
 * stops at the shortest word, MAX_MATCH_TYPE goes on to the longest, and a one-character word is
 * never reported.
 */
package com.ibm.xiaoM.utils.dfa;

import static org.assertj.core.api.Assertions.assertThat;

import com.ibm.callcenter.model.SensitiveWord;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SensitiveWordDFATest {

    private final List<SensitiveWord> words = new ArrayList<>();

    private final SensitiveWordDFA dfa = new SensitiveWordDFA(() -> words);

    private SensitiveWordDFA load(String... list) {
        for (String w : list) {
            words.add(new SensitiveWord(w));
        }
        dfa.reloadMap();
        return dfa;
    }

    @Test
    public void findsWordsInsideTextAndSkipsWhatIsNotALetter() {
        load("赌博", "代开发票");
        assertThat(dfa.getSensitiveWord("欢迎来赌 博，还可以代开发票哦", SensitiveWordDFA.MAX_MATCH_TYPE))
                .containsOnly("赌博", "代开发票");
        assertThat(dfa.getSensitiveWord("今天天气很好", SensitiveWordDFA.MAX_MATCH_TYPE)).isEmpty();
    }

    @Test
    public void minimumMatchStopsAtTheShortWordAndMaximumGoesOn() {
        load("发票", "发票代开");
        assertThat(dfa.getSensitiveWord("有发票代开", SensitiveWordDFA.MIN_MATCH_TYPE)).containsOnly("发票");
        assertThat(dfa.getSensitiveWord("有发票代开", SensitiveWordDFA.MAX_MATCH_TYPE)).containsOnly("发票代开");
        // When the longer word is absent from the text, maximum matching still reports the shorter
        // one.
        assertThat(dfa.getSensitiveWord("有发票代办", SensitiveWordDFA.MAX_MATCH_TYPE)).containsOnly("发票");
    }

    @Test
    public void aOneCharacterWordNeverMatches() {
        load("枪", "枪支");
        // The one-character word alone is not found, yet the two-character word starting with the
        // same character is.
        assertThat(dfa.getSensitiveWord("一把枪", SensitiveWordDFA.MAX_MATCH_TYPE)).isEmpty();
        assertThat(dfa.isContainSensitiveWord("买枪支", SensitiveWordDFA.MAX_MATCH_TYPE)).isTrue();
    }
}
