/*
 * Adapts a Mintegral Campaign to the shared FineAdEntity model, with the Campaign as the wrapped
 * entity and the native handler placed in oriEntity by the loader and listener. getOriginalInfo
 * returns the campaign's app description, toString prints every model field, and setAdObject
 * accepts only the campaign first bound.
 */
package com.alsatec.fineadsdk.mintegral;

import com.alsatec.fineadsdk.model.FineAdEntity;
import com.mintegral.msdk.out.Campaign;

public class MIntegralAdEntity extends FineAdEntity<Campaign> {

    public MIntegralAdEntity(Campaign oriAdEntity) {
        super(oriAdEntity);
        // Also set here so the type code exists even if setAdObject is never called.
        adType = 8;
    }

    @Override
    protected String getOriginalInfo() {
        if (entity == null) return "null ad entity";

        if (entity instanceof Campaign) {
            return entity.getAppDesc();
        }

        return "unknow error";
    }

    @Override
    public String toString() {
        // Labels differ from the fields: entity prints as oriEntity, oriEntity (the handler) as
        // adObject, and extraInfo as price.
        return "MIntegralAdEntity{" +
                "oriEntity=" + entity +
                ", adObject=" + oriEntity +
                ", adView=" + view +
                ", title='" + title + '\'' +
                ", subTitle='" + subTitle + '\'' +
                ", describe='" + describe + '\'' +
                ", logoUrl='" + logoUrl + '\'' +
                ", posterUrl='" + posterUrl + '\'' +
                ", rating='" + rating + '\'' +
                ", action='" + action + '\'' +
                ", price='" + extraInfo + '\'' +
                ", width='" + width + '\'' +
                ", height='" + height + '\'' +
                ", time=" + timestamp +
                ", adType=" + adType +
                '}';
    }

    @Override
    public void setAdObject(Campaign adObject) {
        adType = 8;
        if (entity == null) {
            entity = adObject;
        } else if (entity != adObject) {
            // A campaign other than the bound one is ignored; no fields are copied and no
            // timestamp is set.
            return;
        }

        entity = adObject;
    }

    @Override
    protected void performAction() {
        if (entity == null) {
            throw new IllegalStateException("oriAdEntity is null");
        }
    }


}
