// Shared by the test pages: reads the page's query (account, user, base_url, ...) and calls the
// Workbench's embedded server at /workbench?action=... (WorkbenchRequestHandler).
var query = {};
location.search.substring(1).split("&").forEach(function (p) {
  var i = p.indexOf("=");
  if (i > 0) query[p.substring(0, i)] = decodeURIComponent(p.substring(i + 1));
});

/** The server splits the body at & and = and decodes only the input data and breakpoints. */
function call(action, params, done) {
  var body = "action=" + action + "&account=" + (query.account || "") + "&user=" + (query.user || "");
  for (var k in params)
    body += "&" + k + "=" + (k === "input" || k === "breakpoints" ? encodeURIComponent(params[k]) : params[k]);
  var xhr = new XMLHttpRequest();
  xhr.open("POST", (query.base_url || "") + "/workbench?action=" + action);
  xhr.onload = function () { done(xhr.responseText); };
  xhr.send(body);
}

function json(text) { try { return JSON.parse(text); } catch (e) { return { text: text }; } }

function show(id, text) { document.getElementById(id).textContent = text; }

function fill(select, values, chosen) {
  select.innerHTML = "";
  values.forEach(function (v) {
    var o = document.createElement("option");
    o.value = o.textContent = v;
    o.selected = v === chosen;
    select.appendChild(o);
  });
}

/** Asks for the state (a test template's current_state, a workflow's CURRENT_STATUS) until the run is over. */
function poll(action, params, done) {
  call(action, params, function (text) {
    var state = json(text);
    var now = state.current_state || (state.WORKFLOW_DEFINITION || {}).CURRENT_STATUS;
    show("state", JSON.stringify(state, null, 1));
    if (!now || now === "FINISHED" || now === "STOP")
      done(state);
    else
      setTimeout(function () { poll(action, params, done); }, 500);
  });
}
