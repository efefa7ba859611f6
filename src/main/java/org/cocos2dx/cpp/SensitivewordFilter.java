package org.cocos2dx.cpp;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Finds the words of the shipped word list (assets/SensitiveWord.txt, one a line) in a text. */
public class SensitivewordFilter {
	private static final String WORD_FILE = "SensitiveWord.txt";

	/**
	 * One trie node per character. isEnd marks that a listed word ends here.
	 */
	private static class Node {
		Map<Character, Node> next = new HashMap<Character, Node>();
		boolean isEnd;
	}

	private final Node root = new Node();

	public SensitivewordFilter(Context context) {
		try {
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(context.getAssets().open(WORD_FILE), "UTF-8"));
			try {
				String word;
				while ((word = reader.readLine()) != null) {
					// Lines are trimmed, and blank lines are skipped by addWord.
					addWord(word.trim());
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			// A missing or unreadable list makes construction fail unchecked.
			throw new RuntimeException("cannot read " + WORD_FILE, e);
		}
	}

	private void addWord(String word) {
		if (word.length() == 0) {
			return;
		}
		Node node = root;
		for (int i = 0; i < word.length(); i++) {
			Node child = node.next.get(word.charAt(i));
			if (child == null) {
				child = new Node();
				node.next.put(word.charAt(i), child);
			}
			node = child;
		}
		node.isEnd = true;
	}

	/**
	 * The listed words found in txt, each match taken whole before the search goes on.
	 * matchType 1 takes the shortest listed word at a position, 2 the longest.
	 */
	public Set<String> getSensitiveWord(String txt, int matchType) {
		Set<String> words = new HashSet<String>();
		for (int i = 0; i < txt.length(); i++) {
			int length = checkSensitiveWord(txt, i, matchType);
			if (length > 0) {
				words.add(txt.substring(i, i + length));
				// Together with the loop's i++, the search resumes just past the match: a 3-long
				// match at 2 goes on at 5. Overlapping words are not reported.
				i += length - 1;
			}
		}
		return words;
	}

	/** The length of the listed word that starts at beginIndex, 0 when none does. */
	private int checkSensitiveWord(String txt, int beginIndex, int matchType) {
		int length = 0;
		Node node = root;
		for (int i = beginIndex; i < txt.length(); i++) {
			node = node.next.get(txt.charAt(i));
			if (node == null) {
				break;
			}
			if (node.isEnd) {
				length = i - beginIndex + 1;
				// Any matchType other than 1 keeps the longest. In "一个法轮功", 1 gives "法轮" and 2
				// gives "法轮功".
				if (matchType == 1) {
					break;
				}
			}
		}
		return length;
	}
}
