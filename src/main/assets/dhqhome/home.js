// The home screen: the icons of the app meta (DronaHQ.getHomeScreenIcons), folders opened in
// place, each icon (or, after Catalogue, its catalogue) and the other screens opened by the app
// (DronaHQ.navigation); the status app where the app meta has one (getApplicationDetails).
(function () {
    function call(action, args, ok) {
        cordova.exec(ok || function () {}, function (e) { show('Error: ' + JSON.stringify(e)); },
            'DronaHQ', action, args || []);
    }
    function show(text) { document.getElementById('status').textContent = text; }
    function go(screen, id, type, folderId) { call('navigation', [screen, id || '0', type || '', folderId || '0', '']); }

    function iconButton(icon, folderId) {
        var b = document.createElement('button');
        b.className = 'icon';
        b.textContent = icon.title + (icon.is_new || icon.new_content ? ' (new)' : '');
        b.onclick = function () {
            if (icon.type === 'FOLDER') { render(icon.icons || [], icon.id, icon.title); return; }
            if (catalogue) {
                // The Catalogue button was tapped before: this icon's catalogue page opens.
                catalogue = false;
                go('Catalogue', icon.id, icon.type === 'category' ? 'c' : 'a', folderId);
                return;
            }
            var type = icon.type === 'category' ? 'category' : 'action';
            go('icon', icon.id, type, folderId);
        };
        return b;
    }

    var home = [], catalogue = false;
    function render(icons, folderId, title) {
        var list = document.getElementById('icons');
        list.innerHTML = '';
        document.getElementById('title').textContent = title || 'Home';
        document.getElementById('back').style.display = folderId ? '' : 'none';
        icons.forEach(function (icon) { list.appendChild(iconButton(icon, folderId)); });
        show(icons.length ? '' : 'No apps yet.');
    }

    document.addEventListener('deviceready', function () {
        call('getHomeScreenIcons', [], function (r) {
            home = (typeof r === 'string' ? JSON.parse(r) : r).icons || [];
            render(home);
        });
        call('getApplicationDetails', [], function (r) {
            if ((typeof r === 'string' ? JSON.parse(r) : r).status_app) document.getElementById('nav-status').style.display = '';
        });
        document.getElementById('back').onclick = function () { render(home); };
        document.getElementById('nav-status').onclick = function () { go('icon', 'openStatusApp', 'action'); };
        ['inbox', 'Catalogue', 'downloads', 'bookmarks', 'setting', 'about', 'search', 'favourite', 'userProfile',
            'support', 'logout'].forEach(function (s) {
            document.getElementById('nav-' + s).onclick = function () {
                if (s === 'Catalogue') { catalogue = true; show('Tap an app or a category to see its catalogue.'); } else go(s);
            };
        });
    }, false);
})();
