/*
 * Combines the answers of a ULICheck callback over one map, a list of maps, or a queue of lists,
 * and reduces them with AND (every item must pass) or OR (one passing item is enough). The manager
 * keeps no per-call state: each method only hands items to checkResult and then counts the results
 * or stops early.
 */
package cn.norrovia.idcheck;

import java.util.List;
import java.util.Map;
import java.util.Queue;

public class ULCheckManager {
    private static final String TAG = "ULCheckManager";
    private static ULCheckManager instance = null;

    /**
     * Lazily creates one shared instance on the first call and returns that same instance
     * afterwards.
     */
    protected static ULCheckManager getInstance() {
        if(instance == null) {
            instance = new ULCheckManager();
        }
        return instance;
    }

    @Deprecated
    protected boolean checkConditionString(String info, ULICheck checkResultInterface) {
        return checkResultInterface.checkResult(info);
    }

    protected boolean checkConditionMap(Map<String, Object> info, ULICheck checkResultInterface) {
        return checkResultInterface.checkResult(info);
    }

    /**
     * Calls checkResult on every element without stopping early, and passes only if the pass count
     * equals the list size; an empty list gives 0 == 0 and so returns true.
     */
    protected boolean checkConditionListByAnd(List<Map<String, Object>> info, ULICheck checkResultInterface) {
        int checkCount = 0;
        for(Object obj : info) {
            if(checkResultInterface.checkResult(obj)) {
                checkCount++;
            }
        }
        return checkCount == info.size();
    }

    /**
     * Returns on the first passing element, so later elements are never checked; an empty list
     * returns false.
     */
    protected boolean checkConditionListByOr(List<Map<String, Object>> info, ULICheck checkResultInterface) {
        for(Object obj : info) {
            if(checkResultInterface.checkResult(obj)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Polls exactly as many lists as the queue held on entry, so reading it drains it; a pass
     * returns at once and leaves any unpolled lists in the queue.
     */
    protected boolean checkConditionQueueByOr(Queue info, ULICheck checkResultInterface) {
        int size = info.size();
        for (int i = 0;i < size;i++) {
            List list = (List)info.poll();
            for(Object obj : list) {
                if(checkResultInterface.checkResult(obj)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Drains every list and checks all their elements, passing only when the passes equal the
     * total element count, e.g. lists of 2 and 3 items need 5 passes; an empty queue, or one
     * holding only empty lists, returns true.
     */
    protected boolean checkConditionQueueByAnd(Queue<List<Object>> info, ULICheck checkResultInterface) {
        int checkCount = 0;
        int totalCount = 0;
        int size = info.size();
        for (int i = 0;i < size;i++) {
            List<Object> list = info.poll();
            for(Object obj : list) {
                if(checkResultInterface.checkResult(obj)) {
                    checkCount++;
                }
            }
            totalCount = totalCount + list.size();
        }
        return checkCount == totalCount;
    }

    public interface ULCheckResultInterface {
        void checkSuccess(Object checkCondition);
        void checkFailed(Object checkCondition);
    }

}
