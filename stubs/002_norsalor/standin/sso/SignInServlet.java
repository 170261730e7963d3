// Stand-in for the single sign-on service (the identity provider and the SAML pages in front of it) that the
// Workbench's SSO login opens on the server's base URL. The base URL shows a sign-in form with a user name and the
// groups the identity provider would assert (comma-separated); sending it leads to a page under /bridgegate/ whose
// getUserInfo() answers "user~first group~all groups", which SSODialog reads. It checks nothing itself: /portal/gui
// (_SSO) refuses a user name the server does not know.
package standin.sso;

import com.norsalor.bridgegate.util.TextUtil;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SignInServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	/** The sign-in form. */
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		resp.setContentType("text/html;charset=UTF-8");
		resp.getWriter().print("<html><head><meta charset=\"UTF-8\"><title>Sign in</title></head><body>"
				+ "<form method=\"post\" action=\"/bridgegate/signin\">"
				+ "<p>User name <input name=\"user\" required></p>"
				+ "<p>Groups <input name=\"groups\" required> (comma-separated)</p>"
				+ "<p><input type=\"submit\" value=\"Sign in\"></p></form></body></html>");
	}

	/** The page the sign-in lands on, with what was entered as getUserInfo(). */
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		req.setCharacterEncoding("UTF-8");
		String user = req.getParameter("user").trim();
		String groups = String.join(",", req.getParameter("groups").trim().split("\\s*,\\s*"));
		String userInfo = user + "~" + groups.split(",")[0] + "~" + groups;
		resp.setContentType("text/html;charset=UTF-8");
		resp.getWriter().print("<html><head><meta charset=\"UTF-8\"><title>Signed in</title><script>"
				+ "function getUserInfo() { return " + TextUtil.quoteJSON(userInfo) + "; }"
				+ "</script></head><body>Signed in.</body></html>");
	}
}
