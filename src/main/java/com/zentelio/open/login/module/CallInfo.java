/*
 * Holds one call between the host and the SDK as plain fields, so Gson can turn it to and from
 * JSON by field name. Builder fills in only the two target names; the request and the response are
 * attached later through the setters, and toString serializes whatever is present. The field names
 * are the JSON keys, so renaming a field changes the JSON form.
 */
package com.zentelio.open.login.module;

import com.google.gson.Gson;

/**
 * 描述: 宿主与 SDK 之间的请求/响应信封
 * {gameObjectName, methodName, request{reqId, fun, param}, response{code, msg, result}}
 */
public class CallInfo {
    private String gameObjectName;
    private String methodName;
    private Request request;
    private Response response;

    public String getGameObjectName() {
        return gameObjectName;
    }

    public void setGameObjectName(String gameObjectName) {
        this.gameObjectName = gameObjectName;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public Request getRequest() {
        return request;
    }

    public void setRequest(Request request) {
        this.request = request;
    }

    public Response getResponse() {
        return response;
    }

    public void setResponse(Response response) {
        this.response = response;
    }

    @Override
    public String toString() {
        // Gson leaves out null fields by default, so a CallInfo with no response yet prints
        // without a response key. A new Gson is created on each call.
        return new Gson().toJson(this);
    }

    /**
     * 请求
     */
    public static class Request {
        private long reqId;
        private String fun;
        /**
         * param is a string, so structured arguments travel as already-encoded text rather than as
         * nested JSON.
         */
        private String param;

        public long getReqId() {
            return reqId;
        }

        public void setReqId(long reqId) {
            this.reqId = reqId;
        }

        public String getFun() {
            return fun;
        }

        public void setFun(String fun) {
            this.fun = fun;
        }

        public String getParam() {
            return param;
        }

        public void setParam(String param) {
            this.param = param;
        }
    }

    /**
     * 响应
     */
    public static class Response {
        /**
         * An int field, so a code that was never set reads 0, which cannot be told apart from an
         * answer with code 0.
         */
        private int code;
        private String msg;
        /**
         * A string as well, so a structured result is carried as encoded text inside the JSON.
         */
        private String result;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getResult() {
            return result;
        }

        public void setResult(String result) {
            this.result = result;
        }
    }

    /**
     * CallInfo 的建造者
     */
    public static class Builder {
        private String gameObjectName;
        private String methodName;

        public static Builder create() {
            return new Builder();
        }

        public Builder setGameObjectName(String gameObjectName) {
            this.gameObjectName = gameObjectName;
            return this;
        }

        public Builder setMethodName(String methodName) {
            this.methodName = methodName;
            return this;
        }

        /**
         * Request and Response stay null here; callers set them on the built object.
         */
        public CallInfo build() {
            CallInfo callInfo = new CallInfo();
            callInfo.setGameObjectName(gameObjectName);
            callInfo.setMethodName(methodName);
            return callInfo;
        }
    }
}
