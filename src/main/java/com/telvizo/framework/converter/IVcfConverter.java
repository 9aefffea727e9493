package com.telvizo.framework.converter;

/**
 * A converter of VCF files that a Work bean can be given by the Spring context (see the import
 * of VCF files into the database).
 */
public interface IVcfConverter {
}
