/*
 * Immutable holder for the official-account settings of a mobile message channel: name, number,
 * id, app id, API address and access address. All six values are final and set once by the
 * constructor, and toString joins them into one line in declaration order.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.model.message;

/**
 * 移动端消息渠道的公众号信息（来自 msg_channel.mobileappconfig）
 */
public class YzjPublicNumInfo {

    /**
     * 公众号名称
     */
    private final String pubName;

    /**
     * 公众号编码
     */
    private final String pubNumber;

    /**
     * 公众号id
     */
    private final String pubId;

    /**
     * 应用id
     */
    private final String pubAppId;

    /**
     * 接口地址
     */
    private final String pubApiUrl;

    /**
     * 授权地址
     */
    private final String pubAccessUrl;

    /**
     * The id comes before the app id.
     */
    public YzjPublicNumInfo(String pubName, String pubNumber, String pubId, String pubAppId, String pubApiUrl,
                            String pubAccessUrl) {
        // Arguments are stored as given with no null or blank check, so swapping pubId and
        // pubAppId raises no error and only swaps the values.
        this.pubName = pubName;
        this.pubNumber = pubNumber;
        this.pubId = pubId;
        this.pubAppId = pubAppId;
        this.pubApiUrl = pubApiUrl;
        this.pubAccessUrl = pubAccessUrl;
    }

    @Override
    public String toString() {
        // Null fields print as the text "null" because string concatenation converts them.
        return "YzjPublicNumInfo{pubName=" + pubName + ", pubNumber=" + pubNumber + ", pubId=" + pubId
            + ", pubAppId=" + pubAppId + ", pubApiUrl=" + pubApiUrl + ", pubAccessUrl=" + pubAccessUrl + '}';
    }
}
