package telvelor.mastero.models.administration;

/**
 * Reply of the "new-dashboard" call, which nothing makes; it has no fields.
 */
public class CompanyForNewDashboard {
}
