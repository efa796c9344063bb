/*
 * Holds the fields of one tracking event: an event name, a shared CommonData block of channel,
 * user, SDK-version, device and trace identifiers, and two optional flags. A BpEntity can be made
 * only through Builder. Builder.create or the Builder constructor takes the two required values,
 * firstLogin and firstGet optionally set the flags, and build() copies the builder's current
 * values into a BpEntity whose fields are final. CommonData is made through its static build
 * factory, which passes its arguments to the private constructor in the same order.
 */
package com.zentelio.open.login.module;

/**
 * 描述: 打点所需的字段
 */
public class BpEntity {
    private final String eventName;     // 事件名称
    private final CommonData commonData; // 公共数据
    /**
     * Boxed Boolean, so null means the builder's firstLogin was never called, as opposed to an
     * explicit false.
     */
    private final Boolean first_login;  // 是否首次登录
    private final Boolean first_get;    // 是否首次获取数据

    /**
     * 私有构造方法，只能通过 Builder 创建对象
     */
    private BpEntity(Builder builder) {
        // Values are copied when build() runs, so later calls on the same builder do not change an
        // entity that is already built.
        this.eventName = builder.eventName;
        this.commonData = builder.commonData;
        this.first_login = builder.first_login;
        this.first_get = builder.first_get;
    }

    /**
     * 公共数据类
     */
    public static class CommonData {
        private int channel_id;						// 渠道 id
        private String channel_child_id;			// 渠道 子 id
        private String SDK_user_id;					// SDK 用户 id
        private String lorvera_sdk_version;			// 当前 sdk 版本
        private String channel_sdk_version;			// 第三方 sdk 版本
        private String lorvera_device_id;			// miniwan设备id
        private String lorvera_trace_id;			// lorvera trace id

        /**
         * 公共数据构造方法
         */
        private CommonData(int channelId,
                           String channelChildId,
                           String sdkUserId,
                           String lorveraSdkVersion,
                           String channelSdkVersion,
                           String lorveraDeviceId,
                           String lorveraTraceId) {
            this.channel_id = channelId;
            this.channel_child_id = channelChildId;
            this.SDK_user_id = sdkUserId;
            this.lorvera_sdk_version = lorveraSdkVersion;
            this.channel_sdk_version = channelSdkVersion;
            this.lorvera_device_id = lorveraDeviceId;
            this.lorvera_trace_id = lorveraTraceId;
        }

        /**
         * 构建 CommonData 对象的静态方法
         */
        public static CommonData build(int channelId,
                                       String channelChildId,
                                       String sdkUserId,
                                       String lorveraSdkVersion,
                                       String channelSdkVersion,
                                       String lorveraDeviceId,
                                       String lorveraTraceId) {
            // Every argument after channelId is a String, so swapping two of them still compiles
            // and silently puts values in the wrong fields.
            return new CommonData(channelId, channelChildId, sdkUserId, lorveraSdkVersion, channelSdkVersion, lorveraDeviceId, lorveraTraceId);
        }
    }

    /**
     * BpEntity 的建造者
     */
    public static class Builder {
        /**
         * Neither required value is null-checked, so a null event name or CommonData passes
         * straight through to the built entity.
         */
        private final String eventName;             // 事件名称（必填）
        private final CommonData commonData;        // 公共数据（必填）
        private Boolean first_login;          // 可选字段：是否首次登录
        private Boolean first_get;            // 可选字段：是否首次获取数据

        /**
         * 构造建造者时，传入必填字段
         */
        public Builder(String eventName, CommonData commonData) {
            this.eventName = eventName;
            this.commonData = commonData;
        }

        /**
         * 设置首次登录标识
         */
        public Builder firstLogin(boolean firstLogin) {
            // The primitive argument is autoboxed, so once this setter is called the flag can no
            // longer be null.
            this.first_login = firstLogin;
            return this;
        }

        /**
         * 设置首次获取数据标识
         */
        public Builder firstGet(boolean firstGet) {
            this.first_get = firstGet;
            return this;
        }

        /**
         * 创建 Builder 对象的静态方法（必填字段）
         */
        public static Builder create(String eventName, CommonData commonData) {
            // Gives the same result as calling the constructor directly.
            return new Builder(eventName, commonData);
        }

        /**
         * 构建 BpEntity 对象
         */
        public BpEntity build() {
            // Can be called more than once, and each call makes a new entity from the builder's
            // values at that moment.
            return new BpEntity(this);
        }
    }
}
