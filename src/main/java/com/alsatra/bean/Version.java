package com.alsatra.bean;

/**
 * One entry of an app version check's "resultContent" array, filled by Gson in
 * JsonParser.parserVersion; none of its fields is read.
 */
public class Version {
}
