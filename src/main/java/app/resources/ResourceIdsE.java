/*
 * Declares 78 int identifiers as public static final fields, each named after the value it holds,
 * and fills them all in one static block. Class initialization runs that block once, before any
 * field is read. The JVM holds an initialization lock while it runs, so threads reading the fields
 * concurrently all see the assigned values rather than zero. No field is written anywhere else,
 * and final forbids later writes.
 */
package app.resources;

public final class ResourceIdsE
{
    /**
     * The values span 2131165287 to 2131165578, a width of 291, with gaps such as 2131165290 and
     * 2131165291, so adding an offset to one value need not land on another defined here.
     */
    public static final int resId2131165517;
    public static final int resId2131165401;
    public static final int resId2131165518;
    public static final int resId2131165287;
    public static final int resId2131165397;
    public static final int resId2131165317;
    public static final int resId2131165529;
    public static final int resId2131165357;
    public static final int resId2131165531;
    public static final int resId2131165307;
    public static final int resId2131165394;
    public static final int resId2131165536;
    public static final int resId2131165364;
    public static final int resId2131165332;
    public static final int resId2131165288;
    public static final int resId2131165541;
    public static final int resId2131165457;
    public static final int resId2131165504;
    public static final int resId2131165547;
    public static final int resId2131165402;
    public static final int resId2131165438;
    public static final int resId2131165436;
    public static final int resId2131165550;
    public static final int resId2131165482;
    public static final int resId2131165552;
    public static final int resId2131165483;
    public static final int resId2131165556;
    public static final int resId2131165387;
    public static final int resId2131165376;
    public static final int resId2131165558;
    public static final int resId2131165295;
    public static final int resId2131165559;
    public static final int resId2131165560;
    public static final int resId2131165562;
    public static final int resId2131165456;
    public static final int resId2131165326;
    public static final int resId2131165567;
    public static final int resId2131165374;
    public static final int resId2131165386;
    public static final int resId2131165435;
    public static final int resId2131165570;
    public static final int resId2131165380;
    public static final int resId2131165375;
    public static final int resId2131165373;
    public static final int resId2131165377;
    public static final int resId2131165571;
    public static final int resId2131165572;
    public static final int resId2131165573;
    public static final int resId2131165298;
    public static final int resId2131165294;
    public static final int resId2131165297;
    public static final int resId2131165444;
    /**
     * Declaration order is unrelated to value order; 2131165578 sits between 2131165444 and
     * 2131165460. To check whether a value is already present, search all 78 names rather than
     * looking at neighbouring lines.
     */
    public static final int resId2131165578;
    public static final int resId2131165460;
    public static final int resId2131165443;
    public static final int resId2131165333;
    public static final int resId2131165312;
    public static final int resId2131165378;
    public static final int resId2131165458;
    public static final int resId2131165442;
    public static final int resId2131165371;
    public static final int resId2131165516;
    public static final int resId2131165330;
    public static final int resId2131165306;
    public static final int resId2131165395;
    public static final int resId2131165292;
    public static final int resId2131165289;
    public static final int resId2131165396;
    public static final int resId2131165372;
    public static final int resId2131165302;
    public static final int resId2131165327;
    public static final int resId2131165403;
    public static final int resId2131165459;
    public static final int resId2131165485;
    public static final int resId2131165358;
    public static final int resId2131165455;
    public static final int resId2131165359;
    public static final int resId2131165379;
    
    static {
        // Every blank final field declared above needs exactly one assignment here; a missing or
        // repeated line is a compile error, which keeps the 78 declarations and the 78 assignments
        // in step.
        resId2131165517 = 2131165517;
        resId2131165401 = 2131165401;
        resId2131165518 = 2131165518;
        resId2131165287 = 2131165287;
        resId2131165397 = 2131165397;
        resId2131165317 = 2131165317;
        resId2131165529 = 2131165529;
        resId2131165357 = 2131165357;
        resId2131165531 = 2131165531;
        resId2131165307 = 2131165307;
        resId2131165394 = 2131165394;
        resId2131165536 = 2131165536;
        resId2131165364 = 2131165364;
        resId2131165332 = 2131165332;
        resId2131165288 = 2131165288;
        resId2131165541 = 2131165541;
        resId2131165457 = 2131165457;
        resId2131165504 = 2131165504;
        resId2131165547 = 2131165547;
        resId2131165402 = 2131165402;
        resId2131165438 = 2131165438;
        resId2131165436 = 2131165436;
        resId2131165550 = 2131165550;
        resId2131165482 = 2131165482;
        resId2131165552 = 2131165552;
        resId2131165483 = 2131165483;
        resId2131165556 = 2131165556;
        resId2131165387 = 2131165387;
        resId2131165376 = 2131165376;
        resId2131165558 = 2131165558;
        resId2131165295 = 2131165295;
        resId2131165559 = 2131165559;
        resId2131165560 = 2131165560;
        resId2131165562 = 2131165562;
        resId2131165456 = 2131165456;
        // The block holds only assignments of int literals, so it reads no other class and no step
        // depends on input; nothing in it can start the initialization of another class.
        resId2131165326 = 2131165326;
        resId2131165567 = 2131165567;
        resId2131165374 = 2131165374;
        resId2131165386 = 2131165386;
        resId2131165435 = 2131165435;
        resId2131165570 = 2131165570;
        resId2131165380 = 2131165380;
        resId2131165375 = 2131165375;
        resId2131165373 = 2131165373;
        resId2131165377 = 2131165377;
        resId2131165571 = 2131165571;
        resId2131165572 = 2131165572;
        resId2131165573 = 2131165573;
        resId2131165298 = 2131165298;
        resId2131165294 = 2131165294;
        resId2131165297 = 2131165297;
        resId2131165444 = 2131165444;
        resId2131165578 = 2131165578;
        resId2131165460 = 2131165460;
        resId2131165443 = 2131165443;
        resId2131165333 = 2131165333;
        resId2131165312 = 2131165312;
        resId2131165378 = 2131165378;
        resId2131165458 = 2131165458;
        resId2131165442 = 2131165442;
        resId2131165371 = 2131165371;
        resId2131165516 = 2131165516;
        resId2131165330 = 2131165330;
        resId2131165306 = 2131165306;
        resId2131165395 = 2131165395;
        resId2131165292 = 2131165292;
        resId2131165289 = 2131165289;
        resId2131165396 = 2131165396;
        resId2131165372 = 2131165372;
        resId2131165302 = 2131165302;
        resId2131165327 = 2131165327;
        resId2131165403 = 2131165403;
        resId2131165459 = 2131165459;
        resId2131165485 = 2131165485;
        resId2131165358 = 2131165358;
        resId2131165455 = 2131165455;
        resId2131165359 = 2131165359;
        // The assignments follow declaration order, but they need not, since no line reads a field
        // set by another line; reordering them leaves every value unchanged.
        resId2131165379 = 2131165379;
    }
}
