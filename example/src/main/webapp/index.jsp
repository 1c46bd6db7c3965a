<%@ page trimDirectiveWhitespaces="true" %>
<%@ taglib uri="cached" prefix="cached" %>
Hello, <%= request.getParameter("name") %>!
<cached:content id="greeting"/>
<cached:reset/>
<%= greeting.toUpperCase() %>
<cached:flush/>
