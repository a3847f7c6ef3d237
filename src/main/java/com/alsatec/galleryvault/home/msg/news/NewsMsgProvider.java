/*
 * Supplies the news card to the home message system as type 1012 with priority 150. shouldShow
 * keeps the cached newsBean in step with the hasNews flag in NewsUtils: it loads the stored
 * article when the flag is set, drops it when the flag is clear, and starts a background refresh
 * when none is held and an hour has passed. getData then wraps whatever bean shouldShow left, and
 * createLayout inflates the card, whose root view must be a HomeMsgLayout.
 */
package com.alsatec.galleryvault.home.msg.news;

import common.util.log.Logger;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.alsatec.tools.home.HomeMsgProvider;
import com.alsatec.tools.home.msg.HomeMsgData;
import com.alsatec.tools.home.msg.HomeMsgLayout;
import com.fortrust.privatespace.R;

public class NewsMsgProvider implements HomeMsgProvider<HomeMsgData<NewsBean>> {

    /**
     * Cached across calls; getData wraps null if shouldShow has not run or found nothing.
     */
    private NewsBean newsBean;

    @Override
    public HomeMsgLayout createLayout(Context context, ViewGroup parent) {
        return (HomeMsgLayout) LayoutInflater.from(context).inflate(R.layout.cb, parent, false);
    }

    @Override
    public HomeMsgData<NewsBean> getData() {
        HomeMsgData<NewsBean> data = new HomeMsgData<>(1012);
        data.setData(newsBean);
        return data;
    }

    @Override
    public boolean shouldShow(Context context) {

        Logger.debug(toString());

        boolean hasModified = NewsUtils.hasNews(context);
        Logger.debug("NewsUtils.hasNews " + hasModified);
        // The stored copy is read only while nothing is cached; a cached bean stays as it is while
        // the flag remains set.
        if (hasModified && newsBean == null) {
            newsBean = NewsUtils.loadNewsBean(context);
            //解析不成功，则取消修改标记
            if (newsBean == null) {
                NewsUtils.setHasNews(context, false);
            }
        } else if (!hasModified) {
            newsBean = null;
        }

        // hasNews above has already opened the preferences, which isRefreshDue reads without
        // opening them itself.
        if (newsBean == null && NewsUtils.isRefreshDue()) {
            NewsUtils.refresh(context);
        }

        // The result is false even when a refresh has just started; the card shows later, when
        // refresh stores an article and starts a new scan.
        boolean result = newsBean != null;
        Logger.debug("hasHomeMsg " + newsBean);

        return result;
    }

    @Override
    public int getType() {
        return 1012;
    }

    @Override
    public int getPriority() {
        return 150;
    }

}
