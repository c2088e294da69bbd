package net.valtazo.event.util;

/** Event implementation can implement this interface, if it has a specific execution scope (such as an Android Activity). */
public interface HasExecutionScope {
    /**
     * Typed as Object so that any scope, such as an Activity, can be held here.
     */
    Object getExecutionScope(); // 获取执行的上下文

    void setExecutionScope(Object executionScope); // 设置执行的上下文
}
