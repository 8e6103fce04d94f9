package com.alsavo.view;

/**
 * Stand-in for the page engine's view, which shows one root page.
 */
public class DDView {
    private final DDPage rootPage;

    public DDView(DDPage rootPage) {
        this.rootPage = rootPage;
    }

    public DDPage getRootPage() {
        return rootPage;
    }
}
