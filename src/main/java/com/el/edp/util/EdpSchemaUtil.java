/*
 * Builds a JSON description of a model class, with one entry for each field annotated with
 * ApiModelProperty and one for each method that EdpMethodField.of accepts. buildModelSchema walks
 * the class, and buildFieldSchema maps each resolved type to a type name. For collections and
 * arrays it recurses through buildArraySchema, and for nested models it goes back into
 * buildModelSchema; the build*Schema helpers then copy validation constraints into the node. A
 * thread-local set of classes under construction is shared by these calls and stops a model from
 * expanding inside itself.
 */
package com.el.edp.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import io.swagger.annotations.ApiModelProperty;

import java.lang.annotation.Annotation;
import java.math.BigDecimal;
import java.time.temporal.Temporal;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import javax.validation.constraints.DecimalMax;
import javax.validation.constraints.DecimalMin;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;
import javax.validation.constraints.Size;

import lombok.extern.slf4j.Slf4j;
import org.hibernate.validator.constraints.Email;
import org.springframework.core.ResolvableType;

@Slf4j
public abstract class EdpSchemaUtil {
  // simple types
  private static final String ST_INT = "integer";
  private static final String ST_FLT = "float";
  private static final String ST_BOOL = "boolean";
  private static final String ST_DATE = "date";
  private static final String ST_TEXT = "string";
  private static final String ST_MODEL = "object";
  private static final String ST_ARRAY = "array";
  /**
   * Lookup is by exact class, so subclasses and unlisted types fall through to the later checks
   * in buildFieldSchema.
   */
  private static final Map<Class<?>, String> SIMPLE_TYPES = new HashMap<Class<?>, String>() {
    {
      put(String.class, ST_TEXT);
      put(int.class, ST_INT);
      put(Integer.class, ST_INT);
      put(long.class, ST_INT);
      put(Long.class, ST_INT);
      put(boolean.class, ST_BOOL);
      put(Boolean.class, ST_BOOL);
      put(BigDecimal.class, ST_FLT);
      put(double.class, ST_FLT);
      put(Double.class, ST_FLT);
      put(float.class, ST_FLT);
      put(Float.class, ST_FLT);
      put(short.class, ST_INT);
      put(Short.class, ST_INT);
      put(byte.class, ST_INT);
      put(Byte.class, ST_INT);
    }
  };

  // schema options
  private static final String SO_TYPE = "type";

  /**
   * The models being built on this thread, so a model met again inside itself is not built again.
   */
  private static final ThreadLocal<Set<Class<?>>> MODELS_IN_BUILD = ThreadLocal.withInitial(HashSet::new);

  /**
   * The result is present, possibly an empty object, unless the model is being built already, as
   * for a tree node's parent.
   */
  public static Optional<JsonNode> buildModelSchema(Class<?> modelType) {
    // add returns false when the class is already on the current build path, as for a class Node
    // with a Node parent field: the inner call returns empty, so the parent entry gets type object
    // with no fields key.
    if (!MODELS_IN_BUILD.get().add(modelType)) {
      return Optional.empty();
    }
    final ObjectNode schema = JsonNodeFactory.instance.objectNode();
    try {
      // Only fields declared by this class itself are read, not inherited ones.
      Stream.of(modelType.getDeclaredFields())
        .filter(field -> field.isAnnotationPresent(ApiModelProperty.class))
        .forEach(field -> {
          log.trace("[EDP-DOC] field with doc: {}", field.getName());
          schema.set(field.getName(), buildFieldSchema(ResolvableType.forField(field),
            field.getDeclaredAnnotations()));
        });
      // Methods are handled after fields, so a method whose EdpMethodField name equals a field's
      // name replaces that field's entry, since set overwrites an existing key. A getter is typed
      // by its return type, and any other accepted method by its first parameter.
      Stream.of(modelType.getDeclaredMethods())
        .forEach(method -> EdpMethodField.of(method).ifPresent(field -> {
          log.trace("[EDP-DOC] method with doc: {}", field.getName());
          schema.set(field.getName(), buildFieldSchema(
            field.isGetter()
              ? ResolvableType.forMethodReturnType(method)
              : ResolvableType.forMethodParameter(method, 0),
            method.getDeclaredAnnotations()));
        }));
    } finally {
      // Removal in finally keeps the set matching the current path even when a nested build
      // throws; otherwise later calls on this thread would get empty for this class. Because
      // removal follows each build, a class used by two sibling fields is expanded twice.
      MODELS_IN_BUILD.get().remove(modelType);
    }
    return Optional.of(schema);
  }

  private static JsonNode buildFieldSchema(ResolvableType type, Annotation[] annotations) {
    log.trace("[EDP-DOC] field type: {}", type);
    ObjectNode schema = JsonNodeFactory.instance.objectNode();

    // A type that does not resolve, as a raw collection's element, is taken as Object.
    Class<?> fieldClazz = type.resolve(Object.class);
    // The exact-class lookup comes first; List<Integer> misses here, becomes array, and its
    // element Integer then hits integer.
    String schemaType = SIMPLE_TYPES.get(fieldClazz);
    if (schemaType != null) {
      schema.put(SO_TYPE, schemaType);
    } else if (Temporal.class.isAssignableFrom(fieldClazz)) {
      schema.put(SO_TYPE, ST_DATE);
    } else if (Collection.class.isAssignableFrom(fieldClazz)) {
      schema.put(SO_TYPE, ST_ARRAY);
      buildArraySchema(schema, type.getGeneric(0));
    } else if (fieldClazz.isArray()) {
      schema.put(SO_TYPE, ST_ARRAY);
      buildArraySchema(schema, type.getComponentType());
    } else if (fieldClazz.isEnum()) {
      // Enums are labelled string, but schemaType stays null, so no text constraints are applied
      // to them below.
      schema.put(SO_TYPE, ST_TEXT);
    } else {
      schema.put(SO_TYPE, ST_MODEL);
      // Maps and other non-collection types land here and are expanded as nested models.
      buildModelSchema(fieldClazz).ifPresent(s -> schema.set("fields", s));
    }

    // Constraint handling keys off schemaType, so it runs only for classes found in SIMPLE_TYPES;
    // dates, arrays and models receive at most required.
    if (annotations.length > 0) {
      findAnnotation(annotations, NotNull.class).ifPresent(c -> schema.put("required", true));
      if (ST_TEXT.equals(schemaType)) {
        buildTextSchema(annotations, schema);
      } else if (ST_INT.equals(schemaType)) {
        buildIntSchema(annotations, schema);
      } else if (ST_FLT.equals(schemaType)) {
        buildFltSchema(annotations, schema);
      }
    }

    return schema;
  }

  private static void buildArraySchema(final ObjectNode schema, final ResolvableType elemType) {
    log.trace("[EDP-DOC] elem type: {}", elemType);
    ArrayNode list = JsonNodeFactory.instance.arrayNode();
    // The element schema gets no annotations, so it never carries required or range keys; list
    // holds exactly one node describing every element.
    list.add(buildFieldSchema(elemType, EMPTY_ANNOTATIONS));
    schema.set("list", list);
  }

  private static void buildFltSchema(Annotation[] constraints, ObjectNode schema) {
    // value is parsed as a BigDecimal, so a string that is not a decimal number throws
    // NumberFormatException here.
    findAnnotation(constraints, DecimalMin.class)
      .ifPresent(c -> schema.put("min", new BigDecimal(c.value())));
    findAnnotation(constraints, DecimalMax.class)
      .ifPresent(c -> schema.put("max", new BigDecimal(c.value())));
  }

  private static void buildIntSchema(Annotation[] constraints, ObjectNode schema) {
    findAnnotation(constraints, Min.class)
      .ifPresent(c -> schema.put("min", c.value()));
    findAnnotation(constraints, Max.class)
      .ifPresent(c -> schema.put("max", c.value()));
  }

  private static void buildTextSchema(Annotation[] constraints, ObjectNode schema) {
    findAnnotation(constraints, Size.class)
      .ifPresent(c -> {
        // The Size defaults of 0 and Integer.MAX_VALUE mean no bound and are omitted: Size(min =
        // 2) yields only min 2, and Size(max = 10) yields only max 10.
        if (c.min() > 0) {
          schema.put("min", c.min());
        }
        if (c.max() < Integer.MAX_VALUE) {
          schema.put("max", c.max());
        }
      });
    // Pattern replaces the type string with regexp; Email is checked afterwards, so a field with
    // both ends up as email while keeping its pattern.
    findAnnotation(constraints, Pattern.class)
      .ifPresent(c -> {
        schema.put(SO_TYPE, "regexp");
        schema.put("pattern", c.regexp());
      });
    findAnnotation(constraints, Email.class)
      .ifPresent(c -> schema.put(SO_TYPE, "email"));
  }

  private static final Annotation[] EMPTY_ANNOTATIONS = {};

  @SuppressWarnings("unchecked")
  private static <T extends Annotation> Optional<T> findAnnotation(Annotation[] annotations,
                                                                   Class<T> annotationClass) {
    // The unchecked cast is guarded by the isAssignableFrom filter; the result is empty when no
    // annotation of that type is present.
    return Stream.of(annotations)
      .filter(a -> annotationClass.isAssignableFrom(a.annotationType()))
      .findAny()
      .map(a -> (T) a);
  }

}
