/*
 * CoverLoader base whose clear does nothing; subclasses implement the rest.
 */
package com.alsatec.galleryvault.media.mvp;

import com.alsatec.galleryvault.media.callback.CoverLoader;

public abstract class NoOpMediaHandler implements CoverLoader {
    @Override
    public void clear() {
    }
}
