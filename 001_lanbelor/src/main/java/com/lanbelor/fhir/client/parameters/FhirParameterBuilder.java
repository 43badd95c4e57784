/*
 * Turns a map of HAPI FHIR search parameter values, keyed by search parameter name, into
 * generic-client search pieces: criteria, composite criteria and include or revinclude lists.
 * buildClientParamtersFromList is the main entry point. It sends each non-null value through
 * buildClientParameter, adds the bound criteria from buildClientParameterList for date ranges, and
 * then adds the composite criteria from a second pass over the same map. buildClientIncludes and
 * buildClientRevincludes read the same map on their own, picking out only Set values under their
 * special keys. The only shared state is the logger given at construction.
 */
package com.lanbelor.fhir.client.parameters;

import ca.uhn.fhir.model.api.IQueryParameterType;
import ca.uhn.fhir.model.api.Include;
import ca.uhn.fhir.rest.api.SortOrderEnum;
import ca.uhn.fhir.rest.api.SortSpec;
import ca.uhn.fhir.rest.gclient.CompositeClientParam;
import ca.uhn.fhir.rest.gclient.DateClientParam;
import ca.uhn.fhir.rest.gclient.ICriterion;
import ca.uhn.fhir.rest.gclient.NumberClientParam;
import ca.uhn.fhir.rest.gclient.ReferenceClientParam;
import ca.uhn.fhir.rest.gclient.StringClientParam;
import ca.uhn.fhir.rest.gclient.TokenClientParam;
import ca.uhn.fhir.rest.gclient.UriClientParam;
import ca.uhn.fhir.rest.param.CompositeParam;
import ca.uhn.fhir.rest.param.DateParam;
import ca.uhn.fhir.rest.param.DateRangeParam;
import ca.uhn.fhir.rest.param.ParamPrefixEnum;
import ca.uhn.fhir.rest.param.ReferenceParam;
import ca.uhn.fhir.rest.param.StringParam;
import ca.uhn.fhir.rest.param.TokenParam;
import ca.uhn.fhir.rest.param.UriParam;

import com.lanbelor.translog.log.msg.STL;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FhirParameterBuilder {
  /**
   * STL logger
   */
  private STL logger;


  /**
   * Constructor that sets the STL logger attribute
   */
  public FhirParameterBuilder(STL logger) {
    this.logger = logger;

  }//end constructor(STL)

  //=============================== MAP SEARCHPARAMETERS ========================================

  public List<ICriterion<?>> buildClientParamtersFromList(Map<String, Serializable> hashParamTypes) {

    // Each criterion is added in map iteration order, so the result order follows whatever
    // ordering the given map provides.
    List<ICriterion<?>> paramList = new ArrayList<>();
    for(Map.Entry<String, Serializable> paramType : hashParamTypes.entrySet()) {
      if(paramType.getValue() != null) {
        // Every non-null value gets a single-criterion attempt first. Value types that no branch
        // of buildClientParameter handles, such as DateRangeParam or CompositeParam, come back as
        // null and are left out.
        ICriterion<?> criterion = buildClientParameter(paramType.getKey(), paramType.getValue());
        if (criterion != null) {
          paramList.add(criterion);
        }
        if (paramType.getValue() instanceof DateRangeParam) {
          // A date range gives up to two criteria, one per bound, so it is expanded here in
          // addition to the single-value attempt above. A range with no mapped bound adds none.
          List<ICriterion<?>> bounds = buildClientParameterList(paramType.getKey(), paramType.getValue());
          if (bounds != null) {
            paramList.addAll(bounds);
          }
        }
      }
    }
    // Composites are collected in a separate pass over the whole map and so always follow the
    // per-entry criteria.
    paramList.addAll(buildClientCompositeParams(hashParamTypes));
    return paramList;

  }//end buildClientParamtersFromList(Map<String, Serializable>)

  /**
   * Picks a client criterion by the runtime type of value and returns null when nothing matches.
   * That includes a null value, an unsupported type, an unhandled date precision or prefix, and an
   * Integer under any key but "_count".
   */
  public ICriterion<?> buildClientParameter(String key, Serializable value) {
    ICriterion<?> criterion = null;
    if(value != null) {
      logger.trace("mapping param key: " + key);
    }

    // A ReferenceParam becomes an id match on a reference parameter of the same name, except under
    // the key "patient", which this method leaves unmapped. Because ReferenceParam sits outside
    // the if/else chain below and matches none of its types, the criterion set here is the one
    // returned.
    if(value instanceof ReferenceParam && !key.equals("patient")) {
      ReferenceParam referenceParam = (ReferenceParam) value;
      logger.trace("Found ReferenceParam: " + referenceParam);
      criterion = new ReferenceClientParam(key).hasId(referenceParam.getValue());
    }

    if(value instanceof StringParam) {
      StringParam stringParam = (StringParam) value;
      logger.trace("Found StringParam - " + stringParam);
      // String values use the matches() form rather than matchesExactly().
      criterion = new StringClientParam(key).matches().value(stringParam.getValue());
    }
    else if(value instanceof TokenParam) {
      TokenParam tokenParam = (TokenParam) value;
      logger.trace("Found TokenParam - " + tokenParam);

      // With a system the token matches system and code together. Without one it matches on the
      // code alone.
      if(tokenParam.getSystem() != null) {
        criterion = new TokenClientParam(key).exactly().systemAndCode(tokenParam.getSystem(),
            tokenParam.getValue());
      }
      else {
        criterion = new TokenClientParam(key).exactly().code(tokenParam.getValue());
      }
    }
    else if(value instanceof DateParam) {
      DateParam dateParam = (DateParam) value;
      logger.trace("Found DateParam - " + dateParam);

      // Only MILLI, DAY and SECOND precision are mapped. Any other precision leaves criterion
      // null. Within each precision a missing prefix and EQUAL both give an exact match, the four
      // comparison prefixes map to before/after forms, and any remaining prefix gives null.
      switch(dateParam.getPrecision()) {
        case MILLI: {
          if(dateParam.getPrefix() == null) {
            // A null prefix is treated as equality, the same as ParamPrefixEnum.EQUAL further
            // down.
            criterion = new DateClientParam(key).exactly().millis(dateParam.getValue());
          }
          else if(dateParam.getPrefix().equals(ParamPrefixEnum.LESSTHAN_OR_EQUALS)) {
            criterion = new DateClientParam(key).beforeOrEquals().millis(dateParam.getValue());
          }
          else if(dateParam.getPrefix().equals(ParamPrefixEnum.LESSTHAN)) {
            criterion = new DateClientParam(key).before().millis(dateParam.getValue());
          }
          else if(dateParam.getPrefix().equals(ParamPrefixEnum.GREATERTHAN_OR_EQUALS)) {
            criterion = new DateClientParam(key).afterOrEquals().millis(dateParam.getValue());
          }
          else if(dateParam.getPrefix().equals(ParamPrefixEnum.GREATERTHAN)) {
            criterion = new DateClientParam(key).after().millis(dateParam.getValue());
          }
          else if(dateParam.getPrefix().equals(ParamPrefixEnum.EQUAL)) {
            criterion = new DateClientParam(key).exactly().millis(dateParam.getValue());
          }
          break;
        }
        case DAY: {
          if(dateParam.getPrefix() == null) {
            // DAY precision sends the value at day granularity. For example, a ge prefix becomes
            // afterOrEquals().day(value).
            criterion = new DateClientParam(key).exactly().day(dateParam.getValue());
          }
          else if(dateParam.getPrefix().equals(ParamPrefixEnum.LESSTHAN_OR_EQUALS)) {
            criterion = new DateClientParam(key).beforeOrEquals().day(dateParam.getValue());
          }
          else if(dateParam.getPrefix().equals(ParamPrefixEnum.LESSTHAN)) {
            criterion = new DateClientParam(key).before().day(dateParam.getValue());
          }
          else if(dateParam.getPrefix().equals(ParamPrefixEnum.GREATERTHAN_OR_EQUALS)) {
            criterion = new DateClientParam(key).afterOrEquals().day(dateParam.getValue());
          }
          else if(dateParam.getPrefix().equals(ParamPrefixEnum.GREATERTHAN)) {
            criterion = new DateClientParam(key).after().day(dateParam.getValue());
          }
          else if(dateParam.getPrefix().equals(ParamPrefixEnum.EQUAL)) {
            criterion = new DateClientParam(key).exactly().day(dateParam.getValue());
          }
          break;
        }
        case SECOND: {
          if(dateParam.getPrefix() == null) {
            // SECOND precision works like the MILLI and DAY branches but at second granularity.
            criterion = new DateClientParam(key).exactly().second(dateParam.getValue());
          }
          else if(dateParam.getPrefix().equals(ParamPrefixEnum.LESSTHAN_OR_EQUALS)) {
            criterion = new DateClientParam(key).beforeOrEquals().second(dateParam.getValue());
          }
          else if(dateParam.getPrefix().equals(ParamPrefixEnum.LESSTHAN)) {
            criterion = new DateClientParam(key).before().second(dateParam.getValue());
          }
          else if(dateParam.getPrefix().equals(ParamPrefixEnum.GREATERTHAN_OR_EQUALS)) {
            criterion = new DateClientParam(key).afterOrEquals().second(dateParam.getValue());
          }
          else if(dateParam.getPrefix().equals(ParamPrefixEnum.GREATERTHAN)) {
            criterion = new DateClientParam(key).after().second(dateParam.getValue());
          }
          else if(dateParam.getPrefix().equals(ParamPrefixEnum.EQUAL)) {
            criterion = new DateClientParam(key).exactly().second(dateParam.getValue());
          }
          break;
        }
      }
    }
    else if(value instanceof UriParam) {
      UriParam uriParam = (UriParam) value;
      logger.trace("Found UriParam - " + uriParam);

      // URI values use the matches() form, like strings.
      criterion = new UriClientParam(key).matches().value(uriParam.getValue());
    }
    else if(value instanceof Integer) {
        Integer intValue = (Integer) value;
        logger.trace("Found Integer - " + intValue);
        // Integers only count as the page-size parameter. Under any other key the criterion stays
        // null.
        if(key.equals("_count")) {
          // Integer.toUnsignedLong widens the int: 20 becomes 20L. A negative int becomes its
          // value plus 2^32, so -1 becomes 4294967295.
          criterion = new NumberClientParam("_count").exactly().number(Integer.toUnsignedLong(intValue));
        }

    }
    else if(value instanceof SortSpec) {
    SortSpec sortSpec = (SortSpec) value;
      if (sortSpec != null) {
      logger.trace("Found SortSpec - " + sortSpec.getOrder());
      // The parameter to sort by is sent as the _sort value, with a leading "-" for a descending
      // order. For example, birthdate in DESC order gives "-birthdate".
      criterion = new StringClientParam("_sort").matches().value((sortSpec.getOrder() == SortOrderEnum.DESC ? "-" : "") + sortSpec.getParamName());
      }
    }
    if(criterion != null) {
      logger.trace("mapped to client param: " + criterion);
    }

    return criterion;
  }//end buildClientParameter(String, Serializable)

  /**
   * Builds up to two criteria from a DateRangeParam, lower bound first and then upper bound. Each
   * bound is mapped on its own using its own prefix and precision, in the same way as a single
   * DateParam. The result is null, not an empty list, when value is not a range or when neither
   * bound produced a criterion.
   */
  public List<ICriterion<?>> buildClientParameterList(String key, Serializable value) {
    List<ICriterion<?>> params = null;
    if(value instanceof DateRangeParam) {
      DateClientParam.IDateCriterion lowerCriterion = null;
      DateClientParam.IDateCriterion upperCriterion = null;

      DateRangeParam rangeParam = (DateRangeParam) value;
      logger.trace("Found DateRangeParam - " + rangeParam);

      // A range may be open on either side. A missing bound simply contributes nothing.
      if(rangeParam.getLowerBound() != null) {
        DateParam lb = rangeParam.getLowerBound();
        logger.trace("handling lower bound - " + lb);

        // As with single dates, only MILLI, DAY and SECOND are handled. A bound with another
        // precision or an unlisted prefix leaves its criterion null.
        switch(lb.getPrecision()) {
          case MILLI: {
            if(lb.getPrefix() == null) {
              // A lower bound without a prefix becomes an exact match at that instant, not an
              // open-ended lower limit.
              lowerCriterion = new DateClientParam(key).exactly().millis(lb.getValue());
            }
            else if(lb.getPrefix().equals(ParamPrefixEnum.GREATERTHAN)) {
              lowerCriterion = new DateClientParam(key).after().millis(lb.getValue());
            }
            else if(lb.getPrefix().equals(ParamPrefixEnum.GREATERTHAN_OR_EQUALS)) {
              lowerCriterion = new DateClientParam(key).afterOrEquals().millis(lb.getValue());
            }
            else if(lb.getPrefix().equals(ParamPrefixEnum.EQUAL)) {
              lowerCriterion = new DateClientParam(key).exactly().millis(lb.getValue());
            }
            else if(lb.getPrefix().equals(ParamPrefixEnum.LESSTHAN)) {
              lowerCriterion = new DateClientParam(key).before().millis(lb.getValue());
            }
            else if(lb.getPrefix().equals(ParamPrefixEnum.LESSTHAN_OR_EQUALS)) {
              lowerCriterion = new DateClientParam(key).beforeOrEquals().millis(lb.getValue());
            }
            break;
          }
          case DAY: {
            if(lb.getPrefix() == null) {
              lowerCriterion = new DateClientParam(key).exactly().day(lb.getValue());
            }
            else if(lb.getPrefix().equals(ParamPrefixEnum.GREATERTHAN)) {
              lowerCriterion = new DateClientParam(key).after().day(lb.getValue());
            }
            else if(lb.getPrefix().equals(ParamPrefixEnum.GREATERTHAN_OR_EQUALS)) {
              lowerCriterion = new DateClientParam(key).afterOrEquals().day(lb.getValue());
            }
            else if(lb.getPrefix().equals(ParamPrefixEnum.EQUAL)) {
              lowerCriterion = new DateClientParam(key).exactly().day(lb.getValue());
            }
            else if(lb.getPrefix().equals(ParamPrefixEnum.LESSTHAN)) {
              lowerCriterion = new DateClientParam(key).before().day(lb.getValue());
            }
            else if(lb.getPrefix().equals(ParamPrefixEnum.LESSTHAN_OR_EQUALS)) {
              lowerCriterion = new DateClientParam(key).beforeOrEquals().day(lb.getValue());
            }
            break;
          }
          case SECOND: {
            if(lb.getPrefix() == null) {
              lowerCriterion = new DateClientParam(key).exactly().second(lb.getValue());
            }
            else if(lb.getPrefix().equals(ParamPrefixEnum.GREATERTHAN)) {
              lowerCriterion = new DateClientParam(key).after().second(lb.getValue());
            }
            else if(lb.getPrefix().equals(ParamPrefixEnum.GREATERTHAN_OR_EQUALS)) {
              lowerCriterion = new DateClientParam(key).afterOrEquals().second(lb.getValue());
            }
            else if(lb.getPrefix().equals(ParamPrefixEnum.EQUAL)) {
              lowerCriterion = new DateClientParam(key).exactly().second(lb.getValue());
            }
            else if(lb.getPrefix().equals(ParamPrefixEnum.LESSTHAN)) {
              lowerCriterion = new DateClientParam(key).before().second(lb.getValue());
            }
            else if(lb.getPrefix().equals(ParamPrefixEnum.LESSTHAN_OR_EQUALS)) {
              lowerCriterion = new DateClientParam(key).beforeOrEquals().second(lb.getValue());
            }
            break;
          }
        }
      }
      if(rangeParam.getUpperBound() != null) {
        DateParam ub = rangeParam.getUpperBound();
        logger.trace("handling upper bound - " + ub);

        // The upper bound accepts the full set of prefixes too. The prefix stored on the bound
        // decides the direction, not the fact that it is the upper side.
        switch(ub.getPrecision()) {
          case MILLI: {
            if(ub.getPrefix() == null) {
              upperCriterion = new DateClientParam(key).exactly().millis(ub.getValue());
            }
            else if(ub.getPrefix().equals(ParamPrefixEnum.GREATERTHAN)) {
              upperCriterion = new DateClientParam(key).after().millis(ub.getValue());
            }
            else if(ub.getPrefix().equals(ParamPrefixEnum.GREATERTHAN_OR_EQUALS)) {
              upperCriterion = new DateClientParam(key).afterOrEquals().millis(ub.getValue());
            }
            else if(ub.getPrefix().equals(ParamPrefixEnum.EQUAL)) {
              upperCriterion = new DateClientParam(key).exactly().millis(ub.getValue());
            }
            else if(ub.getPrefix().equals(ParamPrefixEnum.LESSTHAN)) {
              upperCriterion = new DateClientParam(key).before().millis(ub.getValue());
            }
            else if(ub.getPrefix().equals(ParamPrefixEnum.LESSTHAN_OR_EQUALS)) {
              upperCriterion = new DateClientParam(key).beforeOrEquals().millis(ub.getValue());
            }
            break;
          }
          case DAY: {
            if(ub.getPrefix() == null) {
              upperCriterion = new DateClientParam(key).exactly().day(ub.getValue());
            }
            else if(ub.getPrefix().equals(ParamPrefixEnum.GREATERTHAN)) {
              upperCriterion = new DateClientParam(key).after().day(ub.getValue());
            }
            else if(ub.getPrefix().equals(ParamPrefixEnum.GREATERTHAN_OR_EQUALS)) {
              upperCriterion = new DateClientParam(key).afterOrEquals().day(ub.getValue());
            }
            else if(ub.getPrefix().equals(ParamPrefixEnum.EQUAL)) {
              upperCriterion = new DateClientParam(key).exactly().day(ub.getValue());
            }
            else if(ub.getPrefix().equals(ParamPrefixEnum.LESSTHAN)) {
              upperCriterion = new DateClientParam(key).before().day(ub.getValue());
            }
            else if(ub.getPrefix().equals(ParamPrefixEnum.LESSTHAN_OR_EQUALS)) {
              upperCriterion = new DateClientParam(key).beforeOrEquals().day(ub.getValue());
            }
            break;
          }
          case SECOND: {
            if(ub.getPrefix() == null) {
              // A prefix-less upper bound becomes an exact match at second precision, just like
              // the lower bound.
              upperCriterion = new DateClientParam(key).exactly().second(ub.getValue());
            }
            else if(ub.getPrefix().equals(ParamPrefixEnum.GREATERTHAN)) {
              upperCriterion = new DateClientParam(key).after().second(ub.getValue());
            }
            else if(ub.getPrefix().equals(ParamPrefixEnum.GREATERTHAN_OR_EQUALS)) {
              upperCriterion = new DateClientParam(key).afterOrEquals().second(ub.getValue());
            }
            else if(ub.getPrefix().equals(ParamPrefixEnum.EQUAL)) {
              upperCriterion = new DateClientParam(key).exactly().second(ub.getValue());
            }
            else if(ub.getPrefix().equals(ParamPrefixEnum.LESSTHAN)) {
              upperCriterion = new DateClientParam(key).before().second(ub.getValue());
            }
            else if(ub.getPrefix().equals(ParamPrefixEnum.LESSTHAN_OR_EQUALS)) {
              upperCriterion = new DateClientParam(key).beforeOrEquals().second(ub.getValue());
            }
            break;
          }
        }
      }

      // The list is created lazily, so a caller gets null rather than an empty list when no bound
      // was mapped.
      if(lowerCriterion != null) {
        if(params == null) {
          params = new ArrayList<>();
        }
        params.add(lowerCriterion);
      }

      if(upperCriterion != null) {
        if(params == null) {
          params = new ArrayList<>();
        }
        params.add(upperCriterion);
      }
    }

    return params;
  }//end buildClientParameterList(String, Serializable)

  /**
   * Each CompositeParam entry becomes one composite criterion named by its map key. Both halves
   * are built with buildClientParameter under that same key, and a composite with a half of an
   * unsupported type is skipped. Entries of every other type are skipped.
   */
  public List<ICriterion<?>> buildClientCompositeParams(Map<String, Serializable> hashParamTypes) {
      List<ICriterion<?>> paramList = new ArrayList<>();
      for(Map.Entry<String, Serializable> paramType : hashParamTypes.entrySet()) {
          if(paramType.getValue() instanceof CompositeParam<?,?>) {
              // The unchecked cast is needed because instanceof can only test the raw
              // CompositeParam type. The element types are not checked here.
              CompositeParam<IQueryParameterType, IQueryParameterType> compositeParam =
                  (CompositeParam<IQueryParameterType, IQueryParameterType>) paramType.getValue();

              ICriterion<?> left = buildClientParameter(paramType.getKey(), compositeParam.getLeftValue());
              ICriterion<?> right = buildClientParameter(paramType.getKey(), compositeParam.getRightValue());
              if(left != null && right != null) {
                paramList.add(new CompositeClientParam(paramType.getKey()).withLeft(left).withRight(right));
              }
          }
      }
      return paramList;
  }//end buildClientCompositeParams(Map<String, Serializable>)

  /**
   * Returns the Include objects stored in a Set under the key "_include". A null map gives an
   * empty list. Set values under other keys are walked but contribute nothing.
   */
  public List<Include> buildClientIncludes(Map<String, Serializable> hashParamTypes) {
    List<Include> includes = new ArrayList<>();
    if(hashParamTypes != null) {
      for (Map.Entry<String, Serializable> paramType : hashParamTypes.entrySet()) {
        if (paramType.getValue() instanceof Set<?>) {

          // Because of erasure the Set cast cannot fail. A ClassCastException only comes when a
          // non-Include element reaches the lambda, and that cast happens before the key test, so
          // a set of other element types under any key ends up here. Includes already added before
          // the failing element stay in the list.
          try {
            ((Set<Include>) paramType.getValue()).stream().forEach((include -> {
              if(paramType.getKey().equals("_include")) {
                // The size is logged before the add, so the first include found logs 0.
                logger.info("found Includes: " + includes.size());
                includes.add(include);
              }
            }));
          } catch (ClassCastException e) {
            logger.error("Value expected is of type [Set<Include>] - " + e.getMessage());
          }

        }
      }
    }
    return includes;
  }

  /**
   * Mirrors buildClientIncludes, but only collects Set values under the key "_revinclude". Its
   * null-map, casting and logging behaviour are the same.
   */
  public List<Include> buildClientRevincludes(Map<String, Serializable> hashParamTypes) {
    List<Include> includes = new ArrayList<>();
    if(hashParamTypes != null) {
      for (Map.Entry<String, Serializable> paramType : hashParamTypes.entrySet()) {

        if (paramType.getValue() instanceof Set<?>) {

          try {
            ((Set<Include>) paramType.getValue()).stream().forEach((include -> {
              if(paramType.getKey().equals("_revinclude")) {
                // As in buildClientIncludes, the logged count is taken before the add and so is
                // one behind.
                logger.info("found revInclude: " + includes.size());
                includes.add(include);
              }
            }));
          } catch (ClassCastException e) {
            logger.error("Value expected is of type [Set<Include>] - " + e.getMessage());
          }

        }
      }
    }
    // An empty list, never null, when nothing qualifies.
    return includes;

  }//end buildClientRevincludes(Map<String, Serializable>)

}
