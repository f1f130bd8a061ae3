// Stand-in for the shared framework's user principal type.
package gov.va.med.fw.security;

import java.security.Principal;

public interface UserPrincipal<T> extends Principal {
}
