/*
 * Stand-in for Cloudant sync's com.cloudant.sync.query.Query (Cloudant sync isn't served): JSON
 * indexes and queries over the documents of a Database. find() takes a Cloudant Query selector
 * (implicit equality; $eq $ne $gt $gte $lt $lte $in $nin $exists $size $mod; $and $or $nor $not;
 * dotted paths; an array field matches when one of its elements does), then sorts, skips, limits
 * (0: no limit) and keeps the given top-level fields. As with Cloudant Query, results can only be
 * sorted by indexed fields: sorting by a field no index holds is refused with a QueryException.
 * Index definitions are kept with the store.
 */
package com.cloudant.sync.query;

import com.cloudant.sync.documentstore.Database;
import com.cloudant.sync.documentstore.DocumentBody;
import com.cloudant.sync.documentstore.DocumentRevision;
import com.cloudant.sync.documentstore.DocumentStoreException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every find() here reads all documents and matches the selector in memory, whereas the library
 * answers from its SQLite index tables. Indexes here build nothing: createJsonIndex only records
 * field names, and isIndexed uses them to decide which fields find() may sort by. Creating an
 * index therefore never changes which documents match.
 */
public class Query {

    private static final String INDEX_PREFIX = "_index/";

    private final Database database;

    /** Used by the stand-in's DocumentStore. */
    public Query(Database database) {
        this.database = database;
    }

    public Index createJsonIndex(List<FieldSort> fields, String indexName) throws QueryException {
        if (fields == null || fields.isEmpty() || indexName == null || indexName.isEmpty()) {
            throw new QueryException("An index needs a name and at least one field");
        }
        JSONArray names = new JSONArray();
        for (FieldSort field : fields) {
            names.put(field.field);
        }
        try {
            database.setLocalValue(INDEX_PREFIX + indexName, names.toString());
        } catch (DocumentStoreException e) {
            throw new QueryException("Can't store index " + indexName, e);
        }
        return new Index(indexName, new ArrayList<>(fields));
    }

    public QueryResult find(Map<String, Object> query, long skip, long limit, List<String> fields,
                            List<FieldSort> sortDocument) throws QueryException {
        if (sortDocument != null) {
            for (FieldSort sort : sortDocument) {
                if (!isIndexed(sort.field)) {
                    throw new QueryException("Can't sort by " + sort.field + ": no index holds it");
                }
            }
        }
        List<DocumentRevision> all;
        try {
            all = database.readAllDocuments();
        } catch (DocumentStoreException e) {
            throw new QueryException("Can't read the documents", e);
        }
        final List<Map<String, Object>> bodies = new ArrayList<>();
        List<DocumentRevision> matched = new ArrayList<>();
        for (DocumentRevision revision : all) {
            Map<String, Object> body = revision.getBody().asMap();
            if (query == null || matches(body, query)) {
                matched.add(revision);
                bodies.add(body);
            }
        }
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < matched.size(); i++) {
            order.add(i);
        }
        if (sortDocument != null && !sortDocument.isEmpty()) {
            final List<FieldSort> sorts = sortDocument;
            Collections.sort(order, new Comparator<Integer>() {
                @Override
                public int compare(Integer a, Integer b) {
                    for (FieldSort sort : sorts) {
                        int c = compareForSort(resolve(bodies.get(a), sort.field), resolve(bodies.get(b), sort.field));
                        if (c != 0) {
                            return sort.sort == FieldSort.Direction.DESCENDING ? -c : c;
                        }
                    }
                    return 0;
                }
            });
        }
        List<DocumentRevision> result = new ArrayList<>();
        for (int n = (int) Math.max(0, skip); n < order.size() && (limit <= 0 || result.size() < limit); n++) {
            DocumentRevision revision = matched.get(order.get(n));
            if (fields != null && !fields.isEmpty()) {
                Map<String, Object> body = bodies.get(order.get(n));
                Map<String, Object> projected = new LinkedHashMap<>();
                for (String field : fields) {
                    if (body.containsKey(field)) {
                        projected.put(field, body.get(field));
                    }
                }
                revision = new DocumentRevision(revision.getId(), revision.getRevision(), revision.isDeleted(),
                        new DocumentBody(projected));
            }
            result.add(revision);
        }
        return new QueryResult(result);
    }

    private boolean isIndexed(String field) throws QueryException {
        try {
            for (String definition : database.getLocalValuesStartingWith(INDEX_PREFIX)) {
                JSONArray names = new JSONArray(definition);
                for (int i = 0; i < names.length(); i++) {
                    if (field.equals(names.optString(i))) {
                        return true;
                    }
                }
            }
        } catch (DocumentStoreException | JSONException e) {
            throw new QueryException("Can't read the indexes", e);
        }
        return false;
    }

    private static final Object MISSING = new Object();

    /** The value at a dotted path, or MISSING. */
    private static Object resolve(Map<String, Object> body, String path) {
        Object value = body;
        for (String part : path.split("\\.")) {
            if (!(value instanceof Map) || !((Map<?, ?>) value).containsKey(part)) {
                return MISSING;
            }
            value = ((Map<?, ?>) value).get(part);
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    private static boolean matches(Map<String, Object> body, Map<String, Object> selector) {
        for (Map.Entry<String, Object> clause : selector.entrySet()) {
            String key = clause.getKey();
            Object condition = clause.getValue();
            switch (key) {
                case "$and":
                    for (Object sub : asList(condition)) {
                        if (!(sub instanceof Map) || !matches(body, (Map<String, Object>) sub)) {
                            return false;
                        }
                    }
                    break;
                case "$or": {
                    boolean any = false;
                    for (Object sub : asList(condition)) {
                        if (sub instanceof Map && matches(body, (Map<String, Object>) sub)) {
                            any = true;
                            break;
                        }
                    }
                    if (!any) {
                        return false;
                    }
                    break;
                }
                case "$nor":
                    for (Object sub : asList(condition)) {
                        if (sub instanceof Map && matches(body, (Map<String, Object>) sub)) {
                            return false;
                        }
                    }
                    break;
                case "$not":
                    if (condition instanceof Map && matches(body, (Map<String, Object>) condition)) {
                        return false;
                    }
                    break;
                default:
                    if (!fieldMatches(resolve(body, key), condition)) {
                        return false;
                    }
            }
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private static boolean fieldMatches(Object value, Object condition) {
        if (condition instanceof Map && isOperatorMap((Map<String, Object>) condition)) {
            for (Map.Entry<String, Object> op : ((Map<String, Object>) condition).entrySet()) {
                if (!operatorMatches(value, op.getKey(), op.getValue())) {
                    return false;
                }
            }
            return true;
        }
        return operatorMatches(value, "$eq", condition);
    }

    private static boolean isOperatorMap(Map<String, Object> map) {
        if (map.isEmpty()) {
            return false;
        }
        for (String key : map.keySet()) {
            if (!key.startsWith("$")) {
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private static boolean operatorMatches(Object value, String operator, Object operand) {
        switch (operator) {
            case "$exists":
                return (value != MISSING) == Boolean.TRUE.equals(operand);
            case "$not":
                return !fieldMatches(value, operand);
            case "$ne":
                return !operatorMatches(value, "$eq", operand);
            case "$nin":
                return !operatorMatches(value, "$in", operand);
            case "$size":
                return value instanceof List && operand instanceof Number
                        && ((List<?>) value).size() == ((Number) operand).intValue();
            default:
                break;
        }
        if (value == MISSING) {
            return false;
        }
        if (value instanceof List) {
            if (operatorMatchesOne(value, operator, operand)) {
                return true;
            }
            for (Object element : (List<Object>) value) {
                if (operatorMatchesOne(element, operator, operand)) {
                    return true;
                }
            }
            return false;
        }
        return operatorMatchesOne(value, operator, operand);
    }

    private static boolean operatorMatchesOne(Object value, String operator, Object operand) {
        switch (operator) {
            case "$eq":
                return valuesEqual(value, operand);
            case "$in":
                for (Object candidate : asList(operand)) {
                    if (valuesEqual(value, candidate)) {
                        return true;
                    }
                }
                return false;
            case "$gt":
                return comparable(value, operand) && compare(value, operand) > 0;
            case "$gte":
                return comparable(value, operand) && compare(value, operand) >= 0;
            case "$lt":
                return comparable(value, operand) && compare(value, operand) < 0;
            case "$lte":
                return comparable(value, operand) && compare(value, operand) <= 0;
            case "$mod": {
                List<Object> args = asList(operand);
                if (!(value instanceof Number) || args.size() != 2 || !(args.get(0) instanceof Number)
                        || !(args.get(1) instanceof Number) || ((Number) args.get(0)).longValue() == 0) {
                    return false;
                }
                return ((Number) value).longValue() % ((Number) args.get(0)).longValue() == ((Number) args.get(1)).longValue();
            }
            default:
                // Operators not handled here, such as $regex and $text, which the library
                // supports, make the clause match no document.
                return false;
        }
    }

    private static boolean valuesEqual(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        if (isNull(a) || isNull(b)) {
            return isNull(a) && isNull(b);
        }
        return a.equals(b);
    }

    private static boolean isNull(Object value) {
        return value == null || value == JSONObject.NULL;
    }

    private static boolean comparable(Object a, Object b) {
        return (a instanceof Number && b instanceof Number) || (a instanceof String && b instanceof String);
    }

    private static int compare(Object a, Object b) {
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((String) a).compareTo((String) b);
    }

    /** Missing and null first, then booleans, numbers, strings, then anything else. */
    private static int compareForSort(Object a, Object b) {
        int ra = rank(a);
        int rb = rank(b);
        if (ra != rb) {
            return Integer.compare(ra, rb);
        }
        if (a instanceof Boolean) {
            return Boolean.compare((Boolean) a, (Boolean) b);
        }
        if (comparable(a, b)) {
            return compare(a, b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value == MISSING || isNull(value)) {
            return 0;
        }
        if (value instanceof Boolean) {
            return 1;
        }
        if (value instanceof Number) {
            return 2;
        }
        if (value instanceof String) {
            return 3;
        }
        return 4;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> asList(Object value) {
        if (value instanceof List) {
            return (List<Object>) value;
        }
        if (value instanceof Collection) {
            return new ArrayList<>((Collection<Object>) value);
        }
        return Collections.emptyList();
    }
}
