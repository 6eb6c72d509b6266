/*
 * Keeps a character trie of sensitive words, loaded from the database through SensitiveWordService
 * when the bean is constructed, and scans text against it. Each trie node is a ConcurrentHashMap
 * from one-character strings to child nodes, plus an IS_END entry holding END where a word
 * finishes and NOTEND otherwise. The add, remove and edit methods change the live dfaMap in place,
 * while reloadMap builds a fresh trie and swaps it in. checkSensitiveWord walks the trie from one
 * start index, and getSensitiveWord and isContainSensitiveWord call it at each position of the
 * text.
 */
package com.ibm.xiaoM.utils.dfa;

import com.ibm.callcenter.model.SensitiveWord;
import com.ibm.xiaoM.service.SensitiveWordService;
import com.ibm.xiaoM.utils.NameUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * DFA 全称为：Deterministic Finite Automaton,即确定有穷自动机。
 * 算法描述：
 * 敏感词汇构造字典树,缓存用于存放需要过滤的敏感词汇。同时后台提供接口，供其他系统新增敏感词汇。
 * 当输入一串文本是，通过缓存内建立的敏感词汇字典树进行查询比对，从而提高了敏感词汇的筛查效率。
 */
@Component
@Transactional
public class SensitiveWordDFA {

    //关键字标志
    @SuppressWarnings("rawtypes")
    private static String IS_END = "IS_END";
    //权重标志
    private static String WEIGHT = "WEIGHT";
    //结束标志
    private static String END = "END";
    //未结束标志
    private static String NOT_END = "NOTEND";

    //最小匹配规则
    public static int MIN_MATCH_TYPE = 1;
    //最大匹配规则
    public static int MAX_MATCH_TYPE = 2;

    // 敏感词汇DFA字典
    @SuppressWarnings("rawtypes")
	private volatile Map<String, Object> dfaMap = new ConcurrentHashMap<>();
    
    // 敏感词汇set
    private volatile Set<SensitiveWord> sensitiveWordSet = new HashSet<>();

    private final SensitiveWordService sensitiveWordService;

    /**
     * The trie is built inside the constructor, so an exception from selectAllWords fails bean
     * creation, and a null or empty word list leaves both the map and the set empty.
     */
    @Autowired
    public SensitiveWordDFA(SensitiveWordService sensitiveWordService) {
        this.sensitiveWordService = sensitiveWordService;
        init();
    }
    
    private void init() {
    	readSensitiveWordFromDB();
    	for (SensitiveWord word : sensitiveWordSet) {
    		addSensitiveWordToMap(word);
    	}
    	
    	System.out.println(dfaMap);
    }
    
    /**
     * 重新加载Map
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
	public synchronized void reloadMap() {
    	
    	List<SensitiveWord> words = sensitiveWordService.selectAllWords();
    	
    	// A null list keeps the current trie, but an empty list replaces it with an empty trie and
    	// so drops every word.
    	if(words == null) return;

    	// Building into a local map lets concurrent checks keep reading the complete old trie
    	// until the reference swap below. The HashSet also folds duplicate words together before
    	// they are inserted.
    	Set<SensitiveWord> set = new HashSet<SensitiveWord>(words);
    	Map<String, Object> map = new ConcurrentHashMap<>();
    	for(SensitiveWord word: set) {
    		addSensitiveWordToMap(word, map);
    	}
    	
    	// Both volatile fields are assigned together under the instance lock, which the
    	// synchronized method already holds, so other synchronized mutators see a matching map and
    	// set.
    	synchronized(this) {
    		this.dfaMap = map;
    		this.sensitiveWordSet = set;
			System.out.println(dfaMap);
			System.out.println(map);
    	}
    	
    }
    
    /**
     * 读取敏感词库文件中的内容，将内容添加到set集合中，并且构建DFA算法模型
     *
     * @throws Exception
     */
    @SuppressWarnings("unused")
	private void readSensitiveWordFile(String path, String e) throws Exception {
        // Each line becomes one SensitiveWord in sensitiveWordSet, but the trie is not touched, so
        // addSensitiveWordToMap must run over the set before these words can match. e is the
        // charset name, and a missing path already throws FileNotFoundException from the
        // FileInputStream constructor.
        File file = new File(path);
        InputStreamReader read = new InputStreamReader(new FileInputStream(file), e);
        try {
            if (file.isFile() && file.exists()) {
                BufferedReader bufferedReader = new BufferedReader(read);
                String txt = null;
                int cur = sensitiveWordSet.size();
                System.out.println("当前敏感词数量： " + cur);
                while ((txt = bufferedReader.readLine()) != null) {
                    sensitiveWordSet.add(new SensitiveWord(txt));
                }
                System.out.println("添加后敏感词数量：" + sensitiveWordSet.size());
            } else {
                throw new Exception("敏感词库文件不存在");
            }
        } finally {
            read.close();
        }

    }

    
    /**
     * 读取数据库中的敏感词
     */
    @SuppressWarnings("unused")
	private void readSensitiveWordFromDB() {
    	// 读取数据库中的敏感词
    	List<SensitiveWord> words = this.sensitiveWordService.selectAllWords();
    	// Null or empty results leave the set as it was.
    	if(words == null || words.size() == 0) return;
    	
    	System.out.println(words);
    	
    	// 添加数据库中的敏感词至set
    	sensitiveWordSet.addAll(words);
    }
    
    /**
     * 向默认Map字典中添加敏感词
     */
    private synchronized void addSensitiveWordToMap(SensitiveWord word) {
    	// Synchronized on the instance so single inserts into the live trie do not interleave with
    	// removeWord or reloadMap.
    	addSensitiveWordToMap(word, this.dfaMap);
    }
    
    
    /**
     * 向指定Map字典中添加敏感词
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
	private void addSensitiveWordToMap(SensitiveWord word, Map<String, Object> nowMap) {
    	
    	// 判空
    	if(word == null || word.getWord() == null) return;
    	
        // The word is walked one char at a time, reusing an existing child for a shared prefix and
        // otherwise creating a NOTEND node, and the final node is marked END. Example: after "ab",
        // adding "abc" reuses the a and b nodes and creates c, while b stays END, so both words
        // match. An empty string inserts nothing.
        Map<String, Object> newWordMap = null;
        String wordContent = word.getWord();
        if (wordContent == null) {
            return;
        }
        for (int i = 0; i < wordContent.length(); i++) {
        	String singleChar = String.valueOf(wordContent.charAt(i));
            Map<String, Object> cur = (Map) nowMap.get(singleChar);
            // 判断没有没有这个单词
            if (cur != null) {
                nowMap = cur;
            } else {
                newWordMap = new ConcurrentHashMap<>();
                newWordMap.put(IS_END, NOT_END);
                nowMap.put(singleChar, newWordMap);
                nowMap = newWordMap;
            }
            if (i == wordContent.length() - 1) {
                nowMap.put(IS_END, END);
            }
        }
    }
    
    /**
     * 删除敏感词
     */
    @SuppressWarnings("rawtypes")
	public synchronized boolean removeWord(SensitiveWord word) {
    	// Removal only flips the last node's IS_END back to NOTEND. Nodes are kept because longer
    	// words may share them.
    	Map<String, Object> nowMap = dfaMap;
        
        // 如果待删除的敏感词不在词库里，就返回false
        if(this.checkSensitiveWord(word.getWord(), 0, MIN_MATCH_TYPE) > 0) {
        	// Reached only when checkSensitiveWord found a stored word of two or more characters
        	// at the start of this word. The walk below then needs every character of the word to
        	// be present.
        	String wordContent = word.getWord();
        	for(int i = 0; i < wordContent.length(); i++) {
        		String singleChar = String.valueOf(wordContent.charAt(i));
        		Map<String, Object> cur = (Map) nowMap.get(singleChar);
                
                // 判断没有没有这个单词
                if (cur != null) {
                    nowMap = cur;
                    
                    if(i == wordContent.length() - 1) {
                    	// 词段结束
                    	nowMap.put(IS_END, NOT_END);
                    	
                    	// The word also leaves sensitiveWordSet, so addWordsToMap will accept it
                    	// again later.
                    	sensitiveWordSet.remove(word);
                    	return true;
                    }
                    
                }else {
                	// 发现待删除的词不存在
                	return false;
                }
        	}
        }
        
        return false;
    }
    
    /**
     * 批量删除
     * @param words
     */
    public void removeWords(List<SensitiveWord> words) {
        for(SensitiveWord word: words) {
        	removeWord(word);
        }
    }
    
    public void addWordsToMap(List<SensitiveWord> words) {
    	for(SensitiveWord word: words) {
    		// Words already in sensitiveWordSet are skipped. Inserting here does not add the word
    		// to the set, so running the same batch again just re-marks the same END nodes.
    		if(!sensitiveWordSet.contains(word)) {
    			addSensitiveWordToMap(word);
    		}
    	}
    }
    
    /**
     * 添加单个词
     * @param word
     */
    public void addWordToMap(SensitiveWord word) {
    	addSensitiveWordToMap(word);
    }
    
    /**
     * 编辑词
     * @param word 原词
     * @param newWord 更新的词
     */
    public void editWords(SensitiveWord word, SensitiveWord newWord) {
    	//删除原来敏感词
    	removeWord(word);
    	// 添加新词
    	addSensitiveWordToMap(newWord);
    }
    

    /**
     * 获取文字中的敏感词
     *
     * @param target    文字
     * @param matchType 匹配规则1：最小匹配规则，2：最大匹配规则
     * @return
     */
    @SuppressWarnings({ "unused" })
	public Set<String> getSensitiveWord(String target, int matchType) {
    	
    	// 过滤输入文本
    	String txt = NameUtil.filter(target);
    	
        // After a hit, i jumps to the match's last character, so the loop's increment resumes
        // right after it and matches never overlap. Example: with words "ab" and "bc" in "abc",
        // "ab" is found at 0 and scanning resumes at 2, so "bc" is not reported.
        Set<String> sensitiveWordList = new HashSet<>();
        for (int i = 0; i < txt.length(); i++) {
            // 判断是否包含敏感字符
            int length = checkSensitiveWord(txt, i, matchType);
            if (length > 0) {    // 存在,加入list中
                sensitiveWordList.add(txt.substring(i, i + length));
                i = i + length - 1;    // 减1的原因，是因为for会自增
            }
        }
        return sensitiveWordList;
    }

    /**
     * 判断文字是否包含敏感字符
     *
     * @param target    文字
     * @param beginIndex  起始位置
     * @param matchType 匹配规则
     * @return 若包含返回敏感词长度，不包含返回0
     */
	@SuppressWarnings({ "rawtypes", "unused" })
	public int checkSensitiveWord(String target, int beginIndex, int matchType) {
    	
    	// 过滤输入文本
    	String txt = NameUtil.filter(target);

        boolean flag = false;    //敏感词结束标识位
        int matchFlag = 0;     //匹配标识数默认为0
        int endFlag = 0;       //最后一个结束节点处的匹配标识数
        Map<String, Object> nowMap = dfaMap;
        // beginIndex and the walk both index the filtered txt, not the raw target.
        for (int i = beginIndex; i < txt.length(); i++) {
        	String word = String.valueOf(txt.charAt(i));
            nowMap = (Map) nowMap.get(word);
            if (nowMap != null) {     //存在，则判断是否为最后一个
                matchFlag++;     //找到相应key，匹配标识+1 
                // Under maximum matching the walk goes on past an END node, and endFlag keeps the
                // longest word seen. Example: with words "ab" and "abc", text "abcd" from index 0
                // returns 2 under minimum matching. Under maximum matching it reaches c (END,
                // endFlag 3), fails at d and returns 3.
                if (END.equals(nowMap.get(IS_END))) {       //如果为最后一个匹配规则,结束循环，返回匹配标识数
                	flag = true;       //结束标志位为true   
                	endFlag = matchFlag;
                	if(MIN_MATCH_TYPE == matchType) {    // 最小规则，直接返回,最大规则还需继续查找
                		break;
                	}
                }
            }
            else {     //不存在，直接返回
                break;
            }
        }
        // The length counts up to the last END node reached; characters walked past it are not
        // part of a word. A walk that never reached an END node returns 0.
        matchFlag = endFlag;
        // A match of length 1 returns 0, so single-character words never count, and neither does a
        // walk that reached no END node.
        if (matchFlag < 2 || !flag) {        //长度必须大于等于2，为词
            matchFlag = 0;
        }
        return matchFlag;
    }

    
    
    /**
     * 是否包含敏感词
     * @param txt
     * @param matchType
     * @return
     */
    public boolean isContainSensitiveWord(String txt, int matchType) {
    	// Every start position is tested without stopping at the first hit. The result is true if
    	// any position yields a match, and an empty string gives false.
    	boolean flag = false;
    	for(int i = 0;i < txt.length(); i++) {
    		int matchFlag = this.checkSensitiveWord(txt, i, matchType);
    		if(matchFlag > 0) {
                flag = true;
            }
    	}
    	return flag;
    }
    
}
