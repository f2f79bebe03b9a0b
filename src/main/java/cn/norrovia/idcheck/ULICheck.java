/*
 * Contract for a condition test that answers true when the condition holds.
 */
package cn.norrovia.idcheck;

/**
 * 检查条件接口，返回true表示条件成立（如已超出上限）
 */
public interface ULICheck {
    boolean checkResult(Object checkCondition);
}
