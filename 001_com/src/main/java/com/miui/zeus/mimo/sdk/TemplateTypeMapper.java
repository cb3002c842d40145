package com.miui.zeus.mimo.sdk;

/**
 * Maps an ad's template type string to the layouts of its format.
 */
public class TemplateTypeMapper {

    private static final String REWARD_END_PAGE_LAYOUT = "mimo_reward_view_end_page";

    /**
     * The end page of an old-style reward video ad. Every old-style type shares one end page.
     */
    public static int toLayoutId(String templateType) {
        return ResourceUtils.getLayoutId(REWARD_END_PAGE_LAYOUT);
    }
}
