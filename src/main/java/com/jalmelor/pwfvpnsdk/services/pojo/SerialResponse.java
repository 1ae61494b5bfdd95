package com.jalmelor.pwfvpnsdk.services.pojo;

/**
 * Answer of getserial; only its status and code are read.
 */
public class SerialResponse extends BaseResponse {
}
