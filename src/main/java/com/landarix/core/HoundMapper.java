/*
 * Turns JSON nodes, readers, strings or plain objects into model objects with Jackson, and turns
 * objects back into JSON nodes, strings or bytes. Each checked read path parses with the main
 * mapper, passes the result to a SanityChecker, and converts Jackson and sanity failures into
 * ParseException. A second mapper with the same settings but without the custom module is handed
 * to the CommandResult deserializer. A third mapper, which escapes non-ASCII characters, is built
 * on first use. get() returns a shared instance, but each new instance builds its own mappers.
 */
package com.landarix.core;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.landarix.core.model.sdk.CommandResult;
import com.landarix.core.model.sdk.HoundResponse;
import com.landarix.core.util.CommandResultDeserializer;
import com.landarix.java.sanity.SanityChecker;
import com.landarix.java.sanity.SanityException;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HoundMapper {

    private static final Logger logger = Logger.getLogger(HoundMapper.class.getSimpleName());
    /**
     * Shared instance returned by get(), created when the class loads.
     */
    private static final HoundMapper instance = new HoundMapper();
    /**
     * Built by getAsciiOnlyObjectMapper and stays null until the first ASCII-only write.
     */
    private ObjectMapper asciiOnlyObjectMapper;


    /**
     * Controls only whether warm-up timings are logged.
     */
    public boolean debug = false;
    private final ObjectMapper objectMapper; // main object mapper
    private final ObjectMapper commandResultMapper; // object mapper used by the command result deserializer
    private final SanityChecker sanityChecker;

    public static HoundMapper get(){
        return instance;
    }

    //constructor
    public HoundMapper(){
        objectMapper = new ObjectMapper();
        commandResultMapper = new ObjectMapper();
        sanityChecker = new SanityChecker();
        initializeObjectMapper(objectMapper);
        initializeObjectMapper(commandResultMapper);
        // Only the main mapper gets the module, so commandResultMapper keeps the base settings
        // without it. This step must come after commandResultMapper is assigned, because
        // HoundModule's constructor reads that field to build the CommandResultDeserializer.
        objectMapper.registerModule(new HoundModule()); // install custom deserializers
        // Sanity checks name each field by its @JsonProperty value, so reported names match the
        // JSON keys; a field without the annotation yields null.
        sanityChecker.setFieldNameGetter(new SanityChecker.FieldNameGetter() {
            @Override
            public String getFieldName(Field field) {
                JsonProperty property = field.getAnnotation(JsonProperty.class);
                return property != null ? property.value() : null;
            }
        });
    }

    /**
     * All three mappers use this method, so they read and write alike.
     */
    private void initializeObjectMapper(ObjectMapper mapper){
        // Tell the object mapper to ignore properties in the json that are not part of the models
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.setDefaultPropertyInclusion(JsonInclude.Value.construct(
                JsonInclude.Include.NON_NULL,
                JsonInclude.Include.ALWAYS));
        // Written JSON leaves out null and empty property values under NON_EMPTY, while content
        // inclusion stays ALWAYS.
        mapper.setDefaultPropertyInclusion(JsonInclude.Value.construct(
                JsonInclude.Include.NON_EMPTY,
                JsonInclude.Include.ALWAYS));
    }

    private ObjectMapper getAsciiOnlyObjectMapper(){
        if (asciiOnlyObjectMapper == null){
            asciiOnlyObjectMapper = new ObjectMapper();
            initializeObjectMapper(asciiOnlyObjectMapper);
            asciiOnlyObjectMapper.configure(JsonGenerator.Feature.ESCAPE_NON_ASCII, true);
            asciiOnlyObjectMapper.registerModule(new HoundModule());
        }
        return asciiOnlyObjectMapper;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * The node must be an object node; an array node, for example, fails with ParseException
     * before any conversion.
     */
    public <T> T read(JsonNode node, Class<T> resultType) throws ParseException {
        return sanityCheck(parse(node, resultType), resultType, sanityChecker);
    }

    /**
     * The node must be an array node, and the sanity checker receives the whole list in one call.
     */
    public <T> List<T> readArray(JsonNode node, Class<T> resultType) throws ParseException {
        return sanityCheckAll(parseArray(node, resultType), resultType, sanityChecker);
    }

    public <T> T read(Reader reader, Class<T> resultType) throws ParseException {
        return sanityCheck(parse(reader, resultType), resultType, sanityChecker);
    }

    public <T> T read(String json, Class<T> resultType) throws ParseException {
        return sanityCheck(parse(json, resultType), resultType, sanityChecker);
    }

    /**
     * Skips the sanity check and does not wrap errors, so a failed conversion surfaces as
     * Jackson's unchecked IllegalArgumentException.
     */
    public <T> T read(Object object, Class<T> resultType) {
        return parse(object, resultType);
    }

    private <T> T parse(JsonNode node, Class<T> clazz) throws ParseException{
        try{
            if (node == null)
                throw new ParseException("Can't parse a null node");
            if (!node.isObject())
                throw new ParseException("The json node must be an object node");
            // convertValue reports mapping failures as IllegalArgumentException, which is caught
            // below and wrapped with the target type's simple name.
            T t = objectMapper.convertValue(node, clazz);
            if (t == null) throw new ParseException("Parsed nothing!  Check your input json node to make sure it is valid");
            return t;
        } catch (IllegalArgumentException e){
            throw new ParseException("Error reading object of type: " + clazz.getSimpleName(), e);
        }
    }

    private <T> List<T> parseArray(JsonNode node, Class<T> clazz) throws ParseException{
        try{
            if (node == null)
                throw new ParseException("Can't parse a null node");
            if (!node.isArray())
                throw new ParseException("The json node must be an array node");
            List<T> t = objectMapper.convertValue(node, objectMapper.getTypeFactory()
                    .constructCollectionType(List.class, clazz));
            if (t == null) throw new ParseException("Parsed nothing!  Check your input json node to make sure it is valid");
            return t;
        } catch (IllegalArgumentException e){
            throw new ParseException("Error reading list of type: " + clazz.getSimpleName(), e);
        }
    }

    private <T> T parse(Reader reader, Class<T> clazz) throws ParseException{
        try{
            if (reader == null)
                throw new ParseException("Can't parse a null reader");
            // Jackson's parse and I/O errors arrive as IOException and are wrapped with the type
            // name.
            return objectMapper.readValue(reader, clazz);
        } catch (IOException e){
            throw new ParseException("Error reading object of type: " + clazz.getSimpleName(), e);
        }
    }

    private <T> T parse(String json, Class<T> clazz) throws ParseException{
        return parse(new StringReader(json), clazz);
    }

    private <T> T parse(Object object, Class<T> clazz){
        return objectMapper.convertValue(object, clazz);
    }

    /**
     * On success the same object is returned unchanged, so each read method can parse and check in
     * one expression.
     */
    private <T> T sanityCheck(T object, Class<?> clazz, SanityChecker sanityChecker) throws ParseException {
        try{
            sanityChecker.check(object);
            return object;
        } catch (SanityException e){
            throw new ParseException("Error reading object of type: " + clazz.getSimpleName(), e);
        }
    }

    private <T> List<T> sanityCheckAll(List<T> objects, Class<?> clazz, SanityChecker sanityChecker) throws ParseException{
        try{
            sanityChecker.check(objects);
            return objects;
        } catch (SanityException e){
            throw new ParseException("Error reading list of type: " + clazz.getSimpleName(), e);
        }
    }

    /**
     * Conversion errors propagate as IllegalArgumentException.
     */
    public ObjectNode writeValueAsNode(Object object) throws IllegalArgumentException{
        return objectMapper.convertValue(object, ObjectNode.class);
    }

    /**
     * The checked JsonProcessingException is rethrown as an unchecked IllegalArgumentException, as
     * in the other write methods.
     */
    public String writeValueAsString(Object object) throws IllegalArgumentException{
        try{
            return objectMapper.writeValueAsString(object);
        } catch (JsonProcessingException e){
            throw new IllegalArgumentException(e);
        }
    }

    public String writeValueAsAsciiOnlyString(Object object) throws IllegalArgumentException{
        try{
            return getAsciiOnlyObjectMapper().writeValueAsString(object);
        } catch (JsonProcessingException e){
            throw new IllegalArgumentException(e);
        }
    }

    public byte[] writeValueAsBytes(Object object) throws IllegalArgumentException{
        try{
            return objectMapper.writeValueAsBytes(object);
        } catch (JsonProcessingException e){
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Returns the live mapper, so configuration changes made through it affect every later read
     * and write on this instance.
     */
    public ObjectMapper getObjectMapper() {
        return objectMapper;
    }

    /**
     * Initializes readers in the object mapper for the given class type ahead of use,
     * so that later reading of that type is faster.
     *
     * @param clazz - class to create reader for
     */
    public synchronized void readerWarmUp(Class<?> clazz){
        // Wall-clock milliseconds, used only for the debug log.
        long start = getTimestamp();
        // The returned reader is discarded; only its creation matters here.
        getObjectMapper().reader(clazz);
        // Only these two types also warm commandResultMapper, the mapper handed to the
        // CommandResultDeserializer.
        if (clazz == HoundResponse.class || clazz == CommandResult.class){
            // have to warm up the command result reader as well
            commandResultMapper.reader(clazz);
        }
        if (debug)
            logger.log(Level.INFO, "Warming up for reading '" + clazz.getName() + "' took " + (getTimestamp() - start) + "ms");
    }

    /**
     * Initializes writers in the object mapper for the given class type ahead of use.
     *
     * @param clazz - class to create writer for
     */
    public synchronized void writerWarmUp(Class<?> clazz){
        long start = getTimestamp();
        // The writer is discarded, as in readerWarmUp.
        getObjectMapper().writerWithType(clazz); // get a writer for the type we care about
        if (clazz == HoundResponse.class || clazz == CommandResult.class)
            commandResultMapper.writerWithType(clazz); // and one from the command result mapper
        if (debug)
            logger.log(Level.INFO, "Warming up for writing '" + clazz.getName() + "' took " + (getTimestamp() - start) + "ms");
    }

    private static long getTimestamp(){
        return System.currentTimeMillis();
    }

    /////////////// Private Helper Classes ////////////////

    /** Custom Jackson Module **/
    private class HoundModule extends SimpleModule {
        /**
         * Reads the outer instance's commandResultMapper, so it must run after that field is set.
         */
        public HoundModule(){
            addDeserializer(CommandResult.class, new CommandResultDeserializer(commandResultMapper));
        }
    }
}
