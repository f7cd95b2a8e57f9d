package com.ralroren.ralroren.base;

/**
 * Hooks for the see-through guide picture laid over a screen.
 */
public interface GuideInterface {

    /**
     * 放置透明指引图
     */
    void generateGuide();

    /**
     * 指引图触摸事件
     */
    void afterGuide();
}
