package com.telvizo.genepanel.utility;

/**
 * The Gson adapter for {@link AbstractSureCallDataFile} fields, which keeps the class of each data
 * file (aligned or unaligned sample, AIO, trio or tumor/normal input) in the JSON. It also serves
 * other abstract types written with their class name; see {@link AbstractAdapter}.
 */
public class AbstractSureCallDataFileAdapter extends AbstractAdapter<Object> {
}
