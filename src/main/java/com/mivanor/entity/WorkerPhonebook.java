package com.mivanor.entity;

/**
 * A contact of the worker's phone book (OrderNewFragment keeps a list of them).
 */
public class WorkerPhonebook {
}
