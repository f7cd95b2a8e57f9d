package com.ralroren.ralroren.entity;

/**
 * Base of every reply payload bean. BaseActivity.dispatchCallBack parses the reply's "d" field
 * with Gson into the subclass the request names.
 */
public class JSONBaseEntity {
}
