package json;

/**
 * A JSON reply of a request service. RequestController takes it only as the type of the reply it
 * finalizes, so it declares no members.
 */
public class JsonResult {
}
