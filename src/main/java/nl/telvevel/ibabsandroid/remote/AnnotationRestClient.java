/*
 * Sends a document's annotation changes to the server and reads them back, converting between
 * Annotation objects and the server's JSON. Writes go through annotationToJson, which nests rect,
 * areas and paths as JSON texts inside the object, and are posted as named commands via
 * RestSession. Reads fetch the raw response with requestFileAnnotations and rebuild the objects
 * through parseAnnotations, jsonToAnnotation and the static parse helpers, which undo that nesting
 * with getString and a fresh parse. Most parse failures are logged with Timber and become null
 * values or skipped entries, but parseSharedAnnotations lets JSONException reach its caller.
 */
package nl.telvevel.ibabsandroid.remote;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.telvevel.ibabsandroid.domain.annotation.Annotation;
import nl.telvevel.ibabsandroid.domain.annotation.AnnotationList;
import nl.telvevel.ibabsandroid.domain.annotation.AnnotationRepository;
import nl.telvevel.ibabsandroid.domain.annotation.Color;
import nl.telvevel.ibabsandroid.domain.annotation.DocumentAnnotations;
import nl.telvevel.ibabsandroid.domain.annotation.Point;
import nl.telvevel.ibabsandroid.domain.annotation.Rectangle;
import nl.telvevel.ibabsandroid.domain.annotation.SharedAnnotations;
import nl.telvevel.ibabsandroid.domain.document.Document;
import nl.telvevel.ibabsandroid.domain.employee.Employee;

import timber.log.Timber;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnnotationRestClient implements AnnotationRepository {

    /**
     * Single shared instance created at class load; getInstance is package-private, so only code
     * in this package can reach it, and only through the AnnotationRepository interface.
     */
    private static AnnotationRepository instance = new AnnotationRestClient();

    static AnnotationRepository getInstance () {
        return instance;
    }

    @Override
    public Object findById (String id) {
        return null;
    }

    @Override
    public List findAll () {
        return null;
    }

    @Override
    public Boolean addAnnotation (Document document, Annotation annotation) {
        // Copies the document's filename into the caller's annotation before it is serialized, so
        // the "filename" inside the annotation JSON matches the request's filename parameter; the
        // caller's annotation is changed in place.
        annotation.setFilename(document.getFilename());
        Map params = new HashMap();
        params.put("filename", document.getFilename());
        // The annotation travels as a JSON text inside the form parameters; RestSession adds the
        // credentials and the command name to this same map before posting.
        params.put("annotation", annotationToJson(annotation).toString());
        JSONObject object = RestSession.getInstance().executeCommand("addannotation", params);
        return ApiUtils.isStatusOk(object);
    }

    @Override
    public Boolean updateAnnotation (Document document, Annotation oldAnnotation, Annotation newAnnotation) {
        Map params = new HashMap();
        params.put("filename", document.getFilename());
        // A null oldAnnotation still puts the key, with a null value, rather than leaving it out.
        params.put("oldAnnotation", (oldAnnotation != null ? annotationToJson(oldAnnotation).toString() : null));
        params.put("newAnnotation", annotationToJson(newAnnotation).toString());
        JSONObject object = RestSession.getInstance().executeCommand("modifyannotation", params);
        return ApiUtils.isStatusOk(object);
    }

    @Override
    public Boolean deleteAnnotation (Document document, Annotation annotation) {
        Map params = new HashMap();
        params.put("filename", document.getFilename());
        JSONObject annotationJson = annotationToJson(annotation);
        params.put("annotation", annotationJson);
        JSONObject object = RestSession.getInstance().executeCommand("deleteannotation", params);
        return ApiUtils.isStatusOk(object);
    }

    @Override public Boolean clearAnnotations (Document document) {
        return false;
    }

    /**
     * Builds the flat JSON form of an annotation; rect, areas and paths are stored as JSON texts,
     * which is why jsonToAnnotation reads them with getString and parses them again. Returns null
     * rather than a partial object if any put throws, for example when pen width or font size is
     * NaN, since JSONObject rejects non-finite numbers.
     */
    private JSONObject annotationToJson (Annotation annotation) {
        JSONObject object = null;
        try {
            object = new JSONObject();

            object.put("filename", annotation.getFilename());
            object.put("annotatieHash", annotation.getHash());
            object.put("page", annotation.getPageNumber());
            JSONObject rectangleJson = rectangleToJson(annotation.getRectangle());
            object.put("rect", rectangleJson.toString());
            object.put("color", annotation.getColor().getHexString());
            object.put("contents", annotation.getContents());
            object.put("title", annotation.getTitle());
            object.put("fontName", annotation.getFontName());
            object.put("fontSize", annotation.getFontSize());
            object.put("textJustification", annotation.getTextJustification());
            object.put("textType", annotation.getTextType());

            object.put("markupText", annotation.getMarkupText());

            // A null areas array is sent as "[]", so parseAreas on the way back gives an empty
            // array rather than null.
            JSONArray array = new JSONArray();
            if (annotation.getAreas() != null) {
                Rectangle[] areas = annotation.getAreas();
                for (Rectangle r : areas) {
                    array.put(rectangleToJson(r));
                }
            }
            object.put("areas", array.toString());

            object.put("penWidth", annotation.getPenWidth());

            // Paths become an array of arrays of {x, y} objects; a null paths array is sent as
            // "[]".
            JSONArray array2 = new JSONArray();
            if (annotation.getPaths() != null) {
                Point[][] paths = annotation.getPaths();
                for (Point[] points : paths) {
                    JSONArray array3 = new JSONArray();
                    for (Point p : points) {
                        array3.put(pointToJson(p));
                    }
                    array2.put(array3);
                }
            }
            object.put("paths", array2.toString());

        }
        catch (JSONException jsonException) {
            object = null;
        }

        return object;
    }

    private JSONObject rectangleToJson (Rectangle rectangle) {
        JSONObject object = new JSONObject();
        try {
            object.put("x", rectangle.getX());
            object.put("y", rectangle.getY());
            object.put("width", rectangle.getWidth());
            object.put("height", rectangle.getHeight());
        }
        catch (JSONException e1) {
            Timber.e(e1, e1.getMessage());
        }
        return object;
    }

    private JSONObject pointToJson (Point point) {
        JSONObject object = new JSONObject();
        try {
            object.put("x", point.getX());
            object.put("y", point.getY());
        }
        catch (JSONException e) {
            Timber.e(e, e.getMessage());
        }
        return object;
    }

    private JSONObject requestFileAnnotations (Document document) {
        Map params = new HashMap();
        params.put("filename", document.getFilename());
        return RestSession.getInstance().executeCommand("fileannotations", params);
    }

    @Override
    public DocumentAnnotations getDocumentAnnotations (Document document) {
        DocumentAnnotations annotations = new DocumentAnnotations();
        JSONObject object = requestFileAnnotations(document);

        try {
            // A null response, or a missing or JSON-null "annotations" key, makes the method
            // return null rather than an empty DocumentAnnotations.
            if (object != null && !object.isNull("annotations")) {
                ApiUtils.callMethod("setAnnotations", annotations, parseAnnotations(object.getJSONArray("annotations")), List.class);
                // These keys are read only after setAnnotations has run, so if one is missing the
                // JSONException is logged and the partly filled DocumentAnnotations is still
                // returned.
                ApiUtils.callMethod("setSharedAnnotations", annotations, parseSharedAnnotations(object.getJSONArray("sharedAnnotations")));
                ApiUtils.callMethod("setSharedWithUserIds", annotations, ApiUtils.toStringList(object.getJSONArray("sharedWithUserList")), List.class);
                ApiUtils.callMethod("setSharedWithGroupIds", annotations, ApiUtils.toStringList(object.getJSONArray("sharedWithGroupList")), List.class);
            }
            else {
                annotations = null;
            }
        }
        catch (JSONException e) {
            Timber.e(e, e.getMessage());
        }

        return annotations;
    }

    @Override
    public void shareAnnotations (Document document, List<String> userIds, List<String> groupIds) {
        Map params = new HashMap();
        params.put("filename", document.getFilename());
        // The two id lists are sent as JSON array texts; the sharefileannotations response is not
        // inspected, and the method returns nothing.
        params.put("medewerkerIds", ApiUtils.toJsonArrayString(userIds));
        params.put("groupIds", ApiUtils.toJsonArrayString(groupIds));
        RestSession.getInstance().executeCommand("sharefileannotations", params);
    }

    /**
     * Each element pairs a "Medewerker" object with its "Annotations" array, and the result maps
     * each employee to an AnnotationList. A missing key throws to getDocumentAnnotations, whereas
     * parseAnnotations skips bad entries.
     */
    private SharedAnnotations parseSharedAnnotations (JSONArray array) throws JSONException {
        SharedAnnotations sharedAnnotations = new SharedAnnotations();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            Employee employee = EmployeeJsonMapper.jsonToEmployee(object.getJSONObject("Medewerker"));
            List<Annotation> annotations = parseAnnotations(object.getJSONArray("Annotations"));
            sharedAnnotations.put(employee, new AnnotationList(annotations));
        }
        return sharedAnnotations;
    }

    /**
     * Keeps going past bad entries: an element that is not an object is logged, and
     * jsonToAnnotation returns null for an object it cannot read; both are dropped. For example,
     * three elements with a malformed second one give a list of two.
     */
    private List<Annotation> parseAnnotations (JSONArray array) {
        List<Annotation> annotations = new ArrayList<>();

        for (int i = 0; i < array.length(); i++) {
            Annotation annotation = null;
            try {
                JSONObject object = array.getJSONObject(i);
                annotation = jsonToAnnotation(object);
            }
            catch (JSONException e) {
                Timber.e(e, e.getMessage());
            }

            if (annotation != null) {
                annotations.add(annotation);
            }
        }

        return annotations;
    }

    /**
     * Every listed key must be present and readable, or the whole annotation becomes null. The
     * rect, areas and paths helpers log and return null instead of throwing, so a bad nested value
     * still gives an annotation with just that field null.
     */
    public static Annotation jsonToAnnotation (JSONObject object) {
        Annotation annotation = null;
        try {
            annotation = new Annotation();
            ApiUtils.callMethod("setFilename", annotation, object.getString("filename"));
            ApiUtils.callMethod("setHash", annotation, object.getString("annotatieHash"));
            ApiUtils.callMethod("setPageNumber", annotation, object.getInt("page"));
            ApiUtils.callMethod("setContents", annotation, object.getString("contents"));
            ApiUtils.callMethod("setMarkupText", annotation, object.getString("markupText"));
            ApiUtils.callMethod("setTitle", annotation, object.getString("title"));
            ApiUtils.callMethod("setPenWidth", annotation, object.getDouble("penWidth"));

            ApiUtils.callMethod("setFontName", annotation, object.getString("fontName"));
            ApiUtils.callMethod("setFontSize", annotation, object.getDouble("fontSize"));
            ApiUtils.callMethod("setTextType", annotation, object.getInt("textType"));
            ApiUtils.callMethod("setTextJustification", annotation, object.getInt("textJustification"));
            // Rebuilds the Color from the hex text that annotationToJson wrote with getHexString.
            ApiUtils.callMethod("setColor", annotation, new Color(object.getString("color")));
            ApiUtils.callMethod("setRectangle", annotation, parseRectangle(object.getString("rect")));
            ApiUtils.callMethod("setAreas", annotation, parseAreas(object.getString("areas")));
            ApiUtils.callMethod("setPaths", annotation, parsePaths(object.getString("paths")));
        }
        catch (JSONException e) {
            Timber.e(e, e.getMessage());
            annotation = null;
        }

        return annotation;
    }

    public static Rectangle parseRectangle (String s) {
        Rectangle rectangle = null;
        try {
            rectangle = jsonToRectangle(new JSONObject(s));
        }
        catch (JSONException e) {
            Timber.e(e, e.getMessage());
        }
        return rectangle;
    }

    /**
     * Reads x, y, width and height as doubles; a missing or non-numeric value logs and returns
     * null instead of a partly set rectangle.
     */
    public static Rectangle jsonToRectangle (JSONObject object) {
        Rectangle rectangle = null;
        try {
            rectangle = new Rectangle();
            rectangle.set(object.getDouble("x"), object.getDouble("y"),
                    object.getDouble("width"), object.getDouble("height"));
        }
        catch (JSONException e) {
            Timber.e(e, e.getMessage());
            rectangle = null;
        }
        return rectangle;
    }

    /**
     * Returns null when the text is not a JSON array or an element is not an object. An object
     * missing a coordinate becomes a null entry in the result, because jsonToRectangle's null is
     * added as is.
     */
    public static Rectangle[] parseAreas (String s) {
        Rectangle[] rectangles = null;
        try {
            JSONArray array = new JSONArray(s);
            List<Rectangle> rectangleList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                rectangleList.add(jsonToRectangle(array.getJSONObject(i)));
            }
            rectangles = rectangleList.toArray(new Rectangle[rectangleList.size()]);
        }
        catch (JSONException e) {
            Timber.e(e, e.getMessage());
        }
        return rectangles;
    }

    /**
     * Drops points that jsonToPoint cannot read and paths left with no points, but an inner
     * element of the wrong JSON type aborts the whole parse with null. For example
     * [[{"x":1,"y":2},{"x":"a","y":0}],[]] gives one path holding the single point (1, 2).
     */
    public static Point[][] parsePaths (String s) {
        Point[][] _paths = null;
        try {
            List<Point[]> pathsList = new ArrayList<>();
            JSONArray array = new JSONArray(s);
            for (int i = 0; i < array.length(); i++) {
                JSONArray array2 = array.getJSONArray(i);

                List<Point> pointsList = new ArrayList<>();
                for (int j = 0; j < array2.length(); j++) {
                    Point point = jsonToPoint(array2.getJSONObject(j));
                    if (point != null) {
                        pointsList.add(point);
                    }
                }
                if (pointsList.size() > 0) {
                    pathsList.add(pointsList.toArray(new Point[pointsList.size()]));
                }
            }
            _paths = pathsList.toArray(new Point[pathsList.size()][]);
        }
        catch (JSONException e) {
            Timber.e(e, e.getMessage());
        }
        return _paths;
    }

    public static Point jsonToPoint (JSONObject object) {
        Point point = null;
        try {
            point = new Point();
            point.set(object.getDouble("x"), object.getDouble("y"));
        }
        catch (JSONException e) {
            Timber.e(e, e.getMessage());
            point = null;
        }
        return point;
    }
}
